/*
 * Serves a web view's resource requests from local copies. A subclass supplies the server's
 * resource list. The constructor points the URL cache at the cache folder and readies the asset
 * preloader. interceptRequest then answers each request from a cached HTML page, from a
 * WebCacheManager entry or from a bundled asset. Nothing is answered until openIntercept is
 * called, and setHtmlList decides which URLs count as cached pages.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import com.lanrato.riversdk.callback.ResponseCallback;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.sign.SignUtils;
import com.lanrato.riversdk.webcache.AssetPreloader;
import com.lanrato.riversdk.webcache.CacheExtensionConfig;
import com.lanrato.riversdk.webcache2.WebCacheManager;
import com.lanrato.riversdk.webcache3.UrlCacheManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the web-view cache interceptors: built from a Builder (asset folder, cached extensions,
 * cache folder); a subclass fetches the resource list from its server.
 */
public abstract class WebViewCacheInterceptor {
    protected static final String TAG = "WebViewCacheInterceptor";
    protected Context mContext;
    protected String assetDir;
    protected String cachePath;
    protected CacheExtensionConfig cacheExtensionConfig;
    protected List<String> htmlList = new ArrayList<>();
    /**
     * Stays false until openIntercept is called, and nothing sets it back; while it is false,
     * interceptRequest returns null and the web view loads every request itself.
     */
    protected boolean intercept;

    public WebViewCacheInterceptor(Builder builder) {
        this.mContext = builder.context;
        this.assetDir = builder.assetDir;
        this.cachePath = builder.cachePath;
        this.cacheExtensionConfig = builder.cacheExtensionConfig;
        // The URL cache root is set from cachePath on every construction, whether or not a cache
        // path was given.
        UrlCacheManager.getInstance().setRootPath(cachePath);
        // The preloader is only set up when an asset folder was given, and interceptRequest skips
        // the asset fallback in the same case.
        if (assetDir != null) {
            AssetPreloader.getInstance().init(mContext).setAssetDir(assetDir);
        }
    }

    /**
     * Implemented per server; WebViewCacheInterceptorInst forwards its resource-list requests
     * here.
     */
    public abstract void getStaticResourceList(ResponseCallback<CacheEntryData> callback);

    public void openIntercept() {
        intercept = true;
    }

    /**
     * A null list becomes an empty one, so the contains checks never meet null. A given list is
     * kept as is, not copied, so later changes to it take effect here.
     */
    public void setHtmlList(List<String> htmlList) {
        this.htmlList = htmlList == null ? new ArrayList<>() : htmlList;
    }

    /**
     * Compares the full URL with its query and fragment, while interceptRequest matches the list
     * against the URL with both removed.
     */
    public boolean showPreload(String url) {
        return url != null && htmlList.contains(url);
    }

    /**
     * What the web screen asks for, once interception is open: a listed HTML page from its cached
     * copy, another file of a cached kind from the cache, else from the app's asset folder; null
     * lets the web view fetch it. Query and fragment do not count.
     */
    public WebResourceResponse interceptRequest(String url) {
        // Only URLs starting with http, which includes https, are candidates; every other scheme
        // passes straight through to the web view.
        if (!intercept || url == null || !url.startsWith("http")) {
            return null;
        }
        String bare = url;
        int cut = bare.indexOf('#');
        bare = cut < 0 ? bare : bare.substring(0, cut);
        cut = bare.indexOf('?');
        bare = cut < 0 ? bare : bare.substring(0, cut);
        String name = bare.substring(bare.lastIndexOf('/') + 1);
        // A name with no dot gives an empty extension, and canCache decides on that too.
        // Lower-casing lets upper-case file names match.
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
        if (cacheExtensionConfig == null || !cacheExtensionConfig.canCache(ext)) {
            return null;
        }
        try {
            InputStream in = null;
            File file = null;
            // Listed pages are looked up in cachePath under the signed bare URL plus .html, so a
            // page must have been stored under that same name to be found.
            if (htmlList.contains(bare)) {
                file = new File(cachePath, SignUtils.sign(bare) + ".html");
            } else {
                CacheEntry entry = WebCacheManager.getInstance().getResource(mContext, bare);
                if (entry != null) {
                    file = new File(entry.getFilePath(), entry.getFileName());
                }
            }
            // A missing file or unknown entry falls back to the asset folder when one is set;
            // without one the request is left to the web view.
            if (file != null && file.isFile()) {
                in = new FileInputStream(file);
            } else if (assetDir != null) {
                in = AssetPreloader.getInstance().openMatchedAsset(bare);
            }
            if (in == null) {
                return null;
            }
            // An extension with no known MIME type is served as generic binary data, and every
            // response declares UTF-8.
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            return new WebResourceResponse(mime == null ? "application/octet-stream" : mime, "UTF-8", in);
        } catch (Exception e) {
            // Any failure, such as a file removed between the check and the open, leaves the
            // request to the web view.
            return null;
        }
    }

    public static class Builder {
        private final Context context;
        private String assetDir;
        private String cachePath;
        private CacheExtensionConfig cacheExtensionConfig;

        public Builder(Context context) {
            // Only the application context is kept, so the interceptor holds no activity.
            this.context = context.getApplicationContext();
        }

        public Builder setAssetDir(String assetDir) {
            this.assetDir = assetDir;
            return this;
        }

        public Builder setCacheExtensionConfig(CacheExtensionConfig config) {
            this.cacheExtensionConfig = config;
            return this;
        }

        public Builder setCachePath(String cachePath) {
            this.cachePath = cachePath;
            return this;
        }
    }
}
