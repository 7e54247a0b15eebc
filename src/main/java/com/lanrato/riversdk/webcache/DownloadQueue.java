/*
 * Turns cache entries into download tasks and hands them to a thread pool. enqueueAll runs each
 * entry through the interceptor's preload check, derives the local file name and skips files
 * already present. It then stamps the directory and name onto the entry and queues a DownloadTask,
 * and drainQueue submits every queued task. The deque is only a hand-off: it is emptied on each
 * call, and the downloads run later on pool threads.
 */
package com.lanrato.riversdk.webcache;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptorInst;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.base.digest.Digests;
import com.lanrato.riversdk.cachestore.DownloadTask;
import com.lanrato.riversdk.cachestore.ResourceCache;

import java.io.File;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class DownloadQueue {
    private static final String TAG = "c";
    private static volatile DownloadQueue instance;

    private BlockingDeque<DownloadTask> pendingTasks = new LinkedBlockingDeque<>();

    private TaskExecutor executor = new TaskExecutor();


    private DownloadQueue() {

    }

    public static DownloadQueue getInstance() {
        if (instance == null) {
            synchronized (DownloadQueue.class) {
                if (instance == null) {
                    instance = new DownloadQueue();
                }
            }
        }
        return instance;
    }

    /**
     * 批量把任务放入
     *
     * @param downloadList
     */
    public void enqueueAll(Context context, List<CacheEntry> downloadList) {
        if (downloadList == null || downloadList.size() == 0) return;

        for (CacheEntry cacheEntry : downloadList) {

            String url = cacheEntry.getUrl();

            if(!WebViewCacheInterceptorInst.getInstance().showPreload(url)){
                continue;
            }

            String dir = ResourceCache.getInstance().getCacheDir();

            String fileName = url.substring(url.lastIndexOf("/") + 1);

            if (cacheEntry.isHtml()) {
                fileName = Digests.urlDigest(url) + ".html";
            }
            String fullPath = dir + File.separator + fileName;

            File file = new File(fullPath);

            // An existing HTML file is kept without any hash check. HtmlCacheManager deletes old
            // HTML files when the resource version rises, so those files are fetched again.
            if(cacheEntry.isHtml() && file.exists()){
                LogHelper.i(TAG,"html file exists， url="+cacheEntry.getUrl());
                continue;
            }

            String fileHash = Digests.fileDigest(file);
            // A download is skipped only when the entry carries a hash equal to the digest of the
            // local file; a null hash always leads to a download.
            if (cacheEntry.getHash() != null && cacheEntry.getHash().equals(fileHash)) {// 资源文件已存在，不执行下载
                LogHelper.i(TAG,"resource file exists， url="+cacheEntry.getUrl());
                continue;
            }

            // These values are written onto the caller's entry object itself before it is passed
            // to DownloadTask.
            cacheEntry.setFilePath(dir);
            cacheEntry.setFileName(fileName);
            DownloadTask task = new DownloadTask(context, cacheEntry);
            pendingTasks.add(task);
        }

        drainQueue();

    }

    private void drainQueue() {
        while (pendingTasks.size() > 0) {
            DownloadTask task = pendingTasks.poll();
            executor.execute(task);
        }
    }

    /**
     * 单个任务放入队列
     *
     * @param cacheEntry
     */
    public void enqueue(Context context, CacheEntry cacheEntry) {
        if (cacheEntry == null) return;
        // Unlike enqueueAll, this path skips the preload filter and the existing-file checks, and
        // it leaves the entry's path and name as the caller set them.
        DownloadTask task = new DownloadTask(context, cacheEntry);
        pendingTasks.add(task);
        drainQueue();
    }



}
