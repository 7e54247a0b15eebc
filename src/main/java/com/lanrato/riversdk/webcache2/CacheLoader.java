/*
 * Prepares each cache entry for download and hands it to the URL cache manager. Every entry gets
 * the manager's root folder and a file name: a sign of the URL plus ".html" for HTML pages,
 * otherwise the text after the URL's last slash. Loads are started one after another without
 * waiting, and their outcomes are only logged.
 */
package com.lanrato.riversdk.webcache2;

import android.content.Context;

import com.lanrato.riversdk.callback.ResponseCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.sign.SignUtils;
import com.lanrato.riversdk.webcache3.UrlCacheManager;

import java.io.File;
import java.util.List;

/**
 * Places each entry in the cache folder (an HTML page as sign(url).html, a resource under the last
 * segment of its URL, as UrlCacheManager looks them up) and has UrlCacheManager fetch it.
 */
public class CacheLoader {
    private static final String TAG = "CacheLoader";
    private static final CacheLoader INSTANCE = new CacheLoader();

    public static CacheLoader getInstance() {
        return INSTANCE;
    }

    public void load(Context context, List<CacheEntry> entries) {
        UrlCacheManager cacheManager = UrlCacheManager.getInstance();
        String rootPath = cacheManager.getRootPath();
        for (final CacheEntry entry : entries) {
            String url = entry.getUrl();
            entry.setFilePath(rootPath);
            // The text after the last slash keeps any query, so ".../b.js?v=2" gives "b.js?v=2". A
            // URL with no slash is used whole, because lastIndexOf returns -1.
            entry.setFileName(entry.isHtml() ? SignUtils.sign(url) + ".html" : url.substring(url.lastIndexOf("/") + 1));
            cacheManager.load(context, entry, new ResponseCallback<File>() {
                @Override
                public void onSuccess(int code, File file) {
                    LogHelper.d(TAG, "cached " + entry.getUrl() + " -> " + file);
                }

                @Override
                public void onFailure(int code, String msg) {
                    LogHelper.w(TAG, "not cached " + entry.getUrl() + ": " + msg);
                }

                @Override
                public void onError(int code, String msg) {
                    onFailure(code, msg);
                }
            });
        }
    }
}
