/*
 * Keeps downloaded files in one flat directory, keyed by the last path segment of their URL. The
 * directory is resolved on first use from the application's cache dir unless setRootPath supplied
 * one. get wraps a found file in a CacheEntry carrying its hash, load returns that file when its
 * hash still matches and otherwise hands the entry to RequestSender for download, and remove and
 * clearAll delete from the same directory.
 */
package com.lanrato.riversdk.webcache3;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.callback.ResponseCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.sign.SignUtils;
import com.lanrato.riversdk.webresource.RequestSender;

import java.io.File;

public class UrlCacheManager implements ResourceCache<File> {
    private static final String TAG = "SDUrlCache";

    private static volatile UrlCacheManager instance;

    /**
     * Null until setRootPath gives a non-empty value or ensureRootPath finds a context.
     */
    private String rootPath;

    private UrlCacheManager() {
    }

    /**
     * Retried on every call while rootPath is null, so a context that becomes available later is
     * still picked up. Exceptions are logged and give null.
     */
    private String ensureRootPath() {
        if (rootPath == null) {
            try {
                Context context = RiverSDKApplicationProxy.getContext();
                if (context != null) {
                    rootPath = context.getCacheDir().getAbsolutePath();
                }
            } catch (Exception e) {
                LogHelper.e(TAG, "ensureRootPath failed: " + e.getMessage());
            }
        }
        return rootPath;
    }

    public static UrlCacheManager getInstance() {
        if (instance == null) {
            synchronized (UrlCacheManager.class) {
                if (instance == null) {
                    instance = new UrlCacheManager();
                }
            }
        }

        return instance;
    }

    /**
     * Null or empty input is ignored and the old path kept. A non-empty value replaces even a
     * default already resolved, and the instance is returned for chaining.
     */
    public UrlCacheManager setRootPath(String rootPath) {
        if (!TextUtils.isEmpty(rootPath)) {
            this.rootPath = rootPath;
        }
        return this;
    }

    public String getRootPath() {
        return ensureRootPath();
    }

    /**
     * 根据url获取缓存文件
     */
    @Override
    public CacheEntry get(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String rootPath = ensureRootPath();
        if (rootPath == null) {
            LogHelper.w(TAG, "get: rootPath is null, context may not be available");
            return null;
        }
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        File cacheDir = new File(rootPath);
        if (cacheDir.exists()) {
            File[] files = cacheDir.listFiles();
            for (File file : files) {
                // The file whose name equals the name is used; the entry's hash comes from
                // that file.
                if (file.getName().equals(fileName)) {
                    // The hash is taken from the file as it is now, so load can later tell whether
                    // it still matches.
                    CacheEntry cacheFile = new CacheEntry(url, SignUtils.getFileHash(file));
                    // Only the directory is stored here; load joins it with the file name.
                    cacheFile.setFilePath(rootPath);
                    cacheFile.setFileName(fileName);
                    return cacheFile;
                }
            }
        }
        return null;
    }

    /**
     * 根据url，移除相应缓存文件
     */
    @Override
    public boolean remove(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String rootPath = ensureRootPath();
        if (rootPath == null) {
            LogHelper.w(TAG, "remove: rootPath is null, context may not be available");
            return false;
        }
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }

        File cacheDir = new File(rootPath);
        if (cacheDir.exists()) {
            File[] files = cacheDir.listFiles();
            for (File file : files) {
                if (file.getName().equals(fileName)) {
                    // Deletes the first name match and returns File.delete's result. If no file
                    // matches, the method falls through to false.
                    return file.delete();
                }
            }
        }
        return false;
    }

    /**
     * 对比CacheEntry，加载文件
     *
     * @param cacheFile      本地缓存文件
     * @param resultCallback 加载文件回调
     */
    @Override
    public void load(Context context, CacheEntry cacheFile, ResponseCallback<File> resultCallback) {
        // A null entry returns without calling the callback.
        if (cacheFile == null) {
            return;
        }
        String filePath = cacheFile.getFilePath() + File.separator + cacheFile.getFileName();
        File file = new File(filePath);
        // An HTML entry whose file exists returns with no callback and no download.
        if (cacheFile.isHtml() && file.exists()) {
            LogHelper.i(TAG, "html file exists，" + " url=" + cacheFile.getUrl());
            return;
        }

        // The stored hash is compared with a fresh hash of the file on disk. A null stored hash or
        // a mismatch goes on to download.
        if (cacheFile.getHash() != null && cacheFile.getHash().equals(SignUtils.getFileHash(file))) {
            // Success code 1 carries the cached file itself.
            resultCallback.onSuccess(1, file);
            LogHelper.i(TAG, "resource file exists，" + " url=" + cacheFile.getUrl());
            return;
        }

        // RequestSender answers resultCallback for the download.
        RequestSender.send(context, cacheFile, resultCallback);
    }

    /**
     * 清空缓存文件
     */
    @Override
    public void clearAll() {
        String rootPath = ensureRootPath();
        if (rootPath == null) {
            LogHelper.w(TAG, "clearAll: rootPath is null, context may not be available");
            return;
        }
        File cacheDir = new File(rootPath);
        if (cacheDir.exists()) {
            File[] files = cacheDir.listFiles();
            // Every direct entry of the root is deleted. With the default root this is the
            // application's whole cache dir, not only files written here, and non-empty
            // subdirectories stay because File.delete removes only empty directories.
            for (File file : files) {
                file.delete();
            }
        }
    }

}
