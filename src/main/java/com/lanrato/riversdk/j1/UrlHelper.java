package com.lanrato.riversdk.j1;

import android.text.TextUtils;

import com.lanrato.riversdk.config.ServerConfig;

/**
 * Links the servers send may be relative: such a link is a page on the page server (3).
 */
public class UrlHelper {

    public static String buildUrl(String link) {
        if (TextUtils.isEmpty(link) || link.startsWith("http://") || link.startsWith("https://")) {
            return link;
        }
        return ServerConfig.getInstance().getURL(3, link);
    }
}
