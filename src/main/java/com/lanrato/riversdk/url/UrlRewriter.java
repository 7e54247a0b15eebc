package com.lanrato.riversdk.url;

import com.lanrato.riversdk.config.ServerConfig;

/**
 * Makes page addresses absolute: a path without a scheme is a page of the page server (server 3),
 * as relative page paths are everywhere in the SDK; absolute addresses stay as they are.
 */
public class UrlRewriter {
    private static final UrlRewriter INSTANCE = new UrlRewriter();

    public static UrlRewriter getInstance() {
        return INSTANCE;
    }

    public String rewrite(String url) {
        if (url == null || url.isEmpty() || url.contains("://")) {
            return url;
        }
        return ServerConfig.getInstance().getURL(3, url);
    }
}
