/*
 * Loads web resource lists into a local cache and compares version numbers kept by WebResourceDao.
 * When a newer version arrives, html files cached for an older one are deleted first. Every entry
 * is then handed to CacheLoader, and the new version is saved. Lookups and clearing go straight to
 * the UrlCacheManager singleton, whose root path also locates the cached html files.
 */
package com.lanrato.riversdk.webcache2;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;
import com.lanrato.riversdk.sign.SignUtils;
import com.lanrato.riversdk.webcache.WebResourceDao;
import com.lanrato.riversdk.webcache3.UrlCacheManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WebCacheManager extends WebCacheBase {
    private static final String TAG = "d";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private volatile static WebCacheManager instance;

    private WebCacheManager() {
    }

    public static WebCacheManager getInstance() {
        if (instance == null) {
            synchronized (WebCacheManager.class) {
                if (instance == null)
                    instance = new WebCacheManager();
            }
        }
        return instance;
    }

    private void deleteOldHtml(Context context, CacheEntry cacheEntry) {
        String url = cacheEntry.getUrl();
        String rootPath = UrlCacheManager.getInstance().getRootPath();

        // Non-html entries use the text after the last "/" as the file name, so "a/b/page.js" maps
        // to "page.js". Html entries use the url's signature plus ".html", and only html files are
        // ever deleted here.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        if (cacheEntry.isHtml()) {
            fileName = SignUtils.sign(url) + ".html";
        }
        File file = new File(rootPath + File.separator + fileName);
        if (cacheEntry.isHtml() && file.exists()) {
            boolean delResult = file.delete();
            LogHelper.i(TAG, "delete old html result:" + delResult + "， url=" + cacheEntry.getUrl());
        }
    }

    @Override
    public void loadCacheEntryData(final Context context, CacheEntryData cacheEntryData) {
        if (cacheEntryData == null) {
            return;
        }
        List<String> htmls = cacheEntryData.getHtmls();
        List<CacheEntry> caches = cacheEntryData.getLists();
        int version = cacheEntryData.getVersion();
        // 当前版本
        int currentVersion = new WebResourceDao().getResourceVersion(context);
        // Example: stored 2, incoming 3 deletes old html, then reloads. Stored 0 skips deletion.
        // Stored 3, incoming 3 only logs. All three cases still reach the load below.
        if (currentVersion < version) {
            // 已有旧版本时删除旧的html缓存
            if (currentVersion != 0) {
                for (String url : htmls) {
                    CacheEntry htmlCache = new CacheEntry(url);
                    htmlCache.setHtml(true);
                    deleteOldHtml(context, htmlCache);
                }
            }
        } else {
            LogHelper.i(TAG, "current resoucre version is newest.");
        }

        // Html urls are added to the list from getLists, so that list itself grows.
        for (String url : htmls) {
            CacheEntry htmlCache = new CacheEntry(url);
            htmlCache.setHtml(true);
            caches.add(htmlCache);
        }

        // The set drops entries that CacheEntry's equals and hashCode treat as equal, and does not
        // keep the list's order.
        Set<CacheEntry> entrySet = new HashSet<>(caches);
        CacheLoader.getInstance().load(context, new ArrayList<>(entrySet));
        WebResourceDao resourceDao = new WebResourceDao();
        // Saves the incoming version even when it is not newer than the stored one.
        resourceDao.setResourceVersion(context, version);
    }

    @Override
    public boolean updateResource(Context context, CacheEntry cacheEntry) {
        LogHelper.i(TAG, "updateResource cacheEntry=" + cacheEntry.toString());
        // Only logs; it always reports false.
        return false;
    }

    @Override
    public CacheEntry getResource(Context context, String url) {
        LogHelper.i(TAG, "getResource url=" + url);

        UrlCacheManager cacheManager = UrlCacheManager.getInstance();
        return cacheManager.get(url);
    }

    @Override
    public void clearAll(Context context) {
        LogHelper.i(TAG, "clearAll Cache");
        UrlCacheManager.getInstance().clearAll();
    }
}
