package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;

import com.lanrato.riversdk.callback.ResponseCallback;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;
import com.lanrato.riversdk.webcache.CacheExtensionConfig;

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
    protected boolean intercept;

    public WebViewCacheInterceptor(Builder builder) {
        this.mContext = builder.context;
        this.assetDir = builder.assetDir;
        this.cachePath = builder.cachePath;
        this.cacheExtensionConfig = builder.cacheExtensionConfig;
    }

    public abstract void getStaticResourceList(ResponseCallback<CacheEntryData> callback);

    public void openIntercept() {
        intercept = true;
    }

    public void setHtmlList(List<String> htmlList) {
        this.htmlList = htmlList == null ? new ArrayList<>() : htmlList;
    }

    public boolean showPreload(String url) {
        return url != null && htmlList.contains(url);
    }

    public static class Builder {
        private final Context context;
        private String assetDir;
        private String cachePath;
        private CacheExtensionConfig cacheExtensionConfig;

        public Builder(Context context) {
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
