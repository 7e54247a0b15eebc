package com.lanrato.riversdk.core.webveiew.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.webnav.WebNavigator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Page addresses of the SDK's web views: a parameter map whose "url" entry is the base address
 * becomes one URL, the other entries its query (values URL-encoded, in the map's order).
 */
public class WebViewUtil {
    protected static final String TAG = "WebViewUtil";

    public enum WebType {
        FAQ, RECHARGE, SELECT_RECHARGE, ACCOUNT, NOTIFICATION_FUNCTION, FLOATVIEW_MENU, WRITE_USER_INFO
    }

    /**
     * "url" is the base; the rest follow "?" (or "&" when the base has a query already). A null
     * value is sent empty.
     */
    public static String parseMap2URLString(Map<String, ? extends String> params) {
        String base = params.get("url");
        StringBuilder sb = new StringBuilder(base == null ? "" : base);
        boolean first = sb.indexOf("?") < 0;
        boolean open = !first && (sb.charAt(sb.length() - 1) == '?' || sb.charAt(sb.length() - 1) == '&');
        for (Map.Entry<String, ? extends String> e : params.entrySet()) {
            if ("url".equals(e.getKey())) {
                continue;
            }
            if (first) {
                sb.append('?');
                first = false;
            } else if (open) {
                open = false;
            } else {
                sb.append('&');
            }
            sb.append(encode(e.getKey())).append('=').append(encode(e.getValue() == null ? "" : e.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * Opens the page in the SDK's web screen.
     */
    public static void openWebView(Activity activity, String url) {
        if (activity == null || url == null || url.isEmpty()) {
            LogHelper.w(TAG, "openWebView: no activity or url");
            return;
        }
        WebNavigator.INSTANCE.openWebViewUrl(activity, url, null);
    }

    /**
     * Opens the page outside the SDK, in the browser the system picks.
     */
    public void openWebPage(Activity activity, String url) {
        if (activity == null || url == null || url.isEmpty()) {
            LogHelper.w(TAG, "openWebPage: no activity or url");
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            LogHelper.e(TAG, "openWebPage failed: " + url, e);
        }
    }
}
