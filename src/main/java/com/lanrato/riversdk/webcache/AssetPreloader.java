/*
 * Serves files packaged in the app's assets by matching request URLs against their paths. init
 * supplies a Context and an empty pattern set. setAssetDir then records a base directory and walks
 * it recursively, turning each file path relative to that base into a regex anchored at the end.
 * openMatchedAsset tests a URL against those regexes, rebuilds the full asset path from the first
 * hit and opens it. All of this state lives on the one shared instance, so init must run before
 * setAssetDir.
 */
package com.lanrato.riversdk.webcache;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AssetPreloader {
    private static final String TAG = "a";
    private static volatile AssetPreloader instance;
    private Context context;
    /**
     * One end-anchored regex per asset file. It stays null until init runs, and while it is null
     * openMatchedAsset returns null.
     */
    private HashSet<Pattern> patterns;
    private String basePath = "";

    private AssetPreloader() {

    }

    public static AssetPreloader getInstance() {
        if (instance == null) {
            synchronized (AssetPreloader.class) {
                if (instance == null) {
                    instance = new AssetPreloader();
                }
            }
        }
        return instance;
    }


    /**
     * scan all files in the asset dir
     * @param dir 全路径下，如 static/html
     */
    private AssetPreloader scanAssetDir(String dir) {
        try {
            for (String asset : context.getAssets().list(dir)) {
                String assetPath = dir + File.separator + asset;

                //是文件
                if (context.getAssets().list(assetPath).length == 0) {
                    if (!TextUtils.isEmpty(basePath)) {
                        // Strips the base prefix. For example, with basePath "static", the path
                        // "static/html/img/head.png" becomes "html/img/head.png", so the pattern
                        // matches the tail of a URL whatever host or leading path it has.
                        assetPath = assetPath.replace(basePath + File.separator, "");
                        LogHelper.i(TAG, "sub Dir=" + assetPath);
                    }
                    // The trailing $ anchors the match to the end of the URL, and openMatchedAsset
                    // cuts exactly this one character when it rebuilds the path.
                    patterns.add(Pattern.compile(assetPath + "$"));
                } else {

                    scanAssetDir(assetPath);
                }
            }
        } catch (IOException e) {
            // A listing failure ends the scan of this directory only. Patterns gathered so far
            // stay, and a parent directory's loop carries on.
            e.printStackTrace();
        }

        return this;
    }

    /**
     *
     * @param url   例如 http://www.163.com/static/html/img/head.png
     */
    public InputStream openMatchedAsset(String url) {
        if (patterns == null) return null;
        Iterator iterator = patterns.iterator();
        while (iterator.hasNext()) {
            // HashSet order is unspecified, so if several patterns match, whichever one the
            // iterator yields first decides the file.
            Pattern pattern = (Pattern) iterator.next();
            Matcher matcher = pattern.matcher(url);
            if (!matcher.find()) {
                continue;
            }

            String assetFilePath = "";
            if (TextUtils.isEmpty(basePath)) {
                assetFilePath = pattern.pattern();
            } else {
                // Undoes the prefix strip: "html/img/head.png$" becomes
                // "static/html/img/head.png$" before the anchor is cut off.
                assetFilePath = basePath + File.separator + pattern.pattern();
            }
            // 去掉末尾的 "$"
            assetFilePath = assetFilePath.substring(0, assetFilePath.length() - 1);
            return openAsset(assetFilePath);
        }
        return null;
    }

    public AssetPreloader setAssetDir(String baseDir) {
        this.basePath = baseDir;
        // The base is stored before scanning because scanAssetDir reads it to shorten each path.
        return this.scanAssetDir(baseDir);
    }

    public AssetPreloader init(Context appContext) {
        this.context = appContext;
        // A fresh set here discards patterns from any earlier scan.
        patterns = new HashSet<>();
        return this;
    }

    public InputStream openAsset(String path) {
        try {
            // Returns null when the asset cannot be opened; otherwise the caller owns the stream
            // and must close it.
            return context.getAssets().open(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
