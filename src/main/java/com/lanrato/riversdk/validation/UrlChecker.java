package com.lanrato.riversdk.validation;

import android.net.Uri;

/**
 * A page address the SDK may open: http or https with a host.
 */
public class UrlChecker {

    public static boolean isValidUrl(String url) {
        if (url == null || url.trim().isEmpty()) {
            return false;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && uri.getHost() != null && !uri.getHost().isEmpty();
    }
}
