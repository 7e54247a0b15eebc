/*
 * Caches HTML pages and their static resources on top of ResourceCache and the shared
 * DownloadQueue. preload compares the stored resource version with the version in the server data
 * and deletes cached HTML files when an update arrives. It then merges the HTML URLs into the
 * resource list, removes duplicates, queues everything for download and records the new version.
 * Lookups and clearing go straight to ResourceCache.
 */
package com.lanrato.riversdk.webcache;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;
import com.lanrato.riversdk.base.digest.Digests;
import com.lanrato.riversdk.cachestore.ResourceCache;
import com.lanrato.riversdk.webresource.WebResourceDao;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class HtmlCacheManager extends CacheProvider {
    private static final String TAG = "d";
    private static volatile HtmlCacheManager instance;

    private HtmlCacheManager() {

    }

    public static HtmlCacheManager getInstance() {
        if (instance == null) {
            synchronized (HtmlCacheManager.class) {
                if (instance == null) {
                    instance = new HtmlCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must build the path exactly as DownloadQueue.enqueueAll does. Otherwise the old file is
     * missed, and enqueueAll keeps it because it already exists.
     */
    private void deleteOldHtml(Context context, CacheEntry html) {
        String url = html.getUrl();

        String dir = ResourceCache.getInstance().getCacheDir();

        String fileName = url.substring(url.lastIndexOf("/") + 1);

        if (html.isHtml()) {
            fileName = Digests.urlDigest(url) + ".html";
        }
        String fullPath = dir + File.separator + fileName;

        File file = new File(fullPath);

        if(html.isHtml() && file.exists()){
            boolean result = file.delete();
            LogHelper.i(TAG, "delete old html result:" + result + "， url=" + html.getUrl());
        }
    }

    @Override
    public void preload(final Context context, CacheEntryData dataList) {
        // A null payload returns early and leaves the stored version unchanged.
        if (dataList == null) return;

        List<String> htmlList = dataList.getHtmls();

        List<CacheEntry> resourceList = dataList.getLists();

        int remoteVersion = dataList.getVersion();
        int localVersion = new WebResourceDao().getResourceVersion(context);
        /**
         * case：1、当前版本为 0，表示第一次下载资源
         * 2、remote is newest
         */
        if (localVersion < remoteVersion) {
            // Worked cases: local 3 and remote 5 deletes the old HTML, local 0 and remote 5 has
            // nothing to delete, and local 5 and remote 5 only logs. Downloading goes ahead in
            // every case, and the queue skips files that already exist.
            if (localVersion != 0) {// 当前版本不为 0，表示是新版本更新，需要把先删除已存储的资源
                for (String url : htmlList) {
                    CacheEntry entry = new CacheEntry(url);
                    entry.setHtml(true);
                    deleteOldHtml(context, entry);
                }
            }
        } else {
            LogHelper.i(TAG, "current resoucre version is newest.");
        }

        for (String url : htmlList) {
            CacheEntry entry = new CacheEntry(url);
            entry.setHtml(true);
            resourceList.add(entry);
        }

        // Duplicates, as judged by CacheEntry's equals and hashCode, are dropped, and the original
        // order is not kept.
        HashSet<CacheEntry> sets = new HashSet<>(resourceList);

        List<CacheEntry> mResourceList = new ArrayList<>(sets);

        DownloadQueue.getInstance().enqueueAll(context, mResourceList);

        // The version is saved as soon as the tasks are queued, before the downloads on the pool
        // finish.
        new WebResourceDao().setResourceVersion(context, remoteVersion);
    }

    @Override
    public boolean updateResource(Context context, CacheEntry cacheEntry) {
        LogHelper.i(TAG, "updateResource cacheEntry=" + cacheEntry.toString());
        // Always reports false; it only logs the entry.
        return false;
    }

    @Override
    public CacheEntry getResource(Context context, String url) {
        LogHelper.i(TAG, "getResource url=" + url);
        return ResourceCache.getInstance().get(url);
    }

    @Override
    public void clearAll(Context context) {
        LogHelper.i(TAG, "clearAll Cache");
        ResourceCache.getInstance().clearAll();
    }
}
