package com.lanrato.riversdk.crypto;

import com.lanrato.riversdk.sign.SignUtils;

import java.io.File;

/**
 * Digests of text, URLs and files: the same hash as the request signatures.
 */
public class Digests {

    public static String digest(String text) {
        return SignUtils.hash(text);
    }

    public static String urlDigest(String url) {
        return SignUtils.hash(url);
    }

    public static String fileDigest(File file) {
        String hash = SignUtils.getFileHash(file);
        return hash.isEmpty() ? null : hash;
    }
}
