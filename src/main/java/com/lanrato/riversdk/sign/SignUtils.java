package com.lanrato.riversdk.sign;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signatures: the lowercase hex MD5 of the signed string.
 */
public class SignUtils {

    public static String sign(String text) {
        return hash(text);
    }

    public static String hash(String text) {
        if (text == null) {
            text = "";
        }
        return hex(digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The values of the parameters in key order, then the secret key, with no separators.
     */
    public static String buildSignString(Map<String, String> params, String secretKey) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
                if (e.getValue() != null) {
                    sb.append(e.getValue());
                }
            }
        }
        return sb.append(secretKey == null ? "" : secretKey).toString();
    }

    /**
     * MD5 of the file's bytes, or "" when the file does not exist or can't be read.
     */
    public static String getFileHash(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            return hex(md.digest());
        } catch (Exception e) {
            return "";
        }
    }

    private static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
