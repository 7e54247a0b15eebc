/*
 * Builds a tweet intent address from the text and an optional link, then opens it with an
 * ACTION_VIEW intent. No image is ever sent, so shareDefault and sharePhoto drop theirs. The
 * callback fires once, synchronously, inside open(), so it reports only whether the page could be
 * started, not whether anything was posted.
 */
package com.lanrato.riversdk.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.core.callback.SDKCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Shares to Twitter through its web intent page, opened in the browser; the result is 1 once the
 * page is opened.
 */
public class TwitterWebShareHandler extends SocialShareHandler {
    private static final String INTENT_URL = "https://twitter.com/intent/tweet";

    private void open(Activity activity, String text, String url, SDKCallback callback) {
        // Uri.Builder encodes the query values, so text such as "a&b c" arrives as one text
        // parameter instead of splitting at the ampersand.
        Uri.Builder builder = Uri.parse(INTENT_URL).buildUpon();
        if (text != null) {
            builder.appendQueryParameter("text", text);
        }
        if (url != null) {
            builder.appendQueryParameter("url", url);
        }
        Map<String, String> map = new HashMap<>();
        // Any failure to start the activity, such as no app to handle the address, answers 0 with
        // the exception message. A null message becomes the text "null" through String.valueOf.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, builder.build()));
            if (callback != null) {
                callback.onResult(1, map);
            }
        } catch (Exception e) {
            map.put("msg", String.valueOf(e.getMessage()));
            if (callback != null) {
                callback.onResult(0, map);
            }
        }
    }

    @Override
    public void shareDefault(Activity activity, String text, Uri imgUri, String imgUrl, String shareUrl, SDKCallback callback) {
        open(activity, text, shareUrl, callback);
    }

    @Override
    public void shareLink(Activity activity, String text, String shareUrl, SDKCallback callback) {
        open(activity, text, shareUrl, callback);
    }

    @Override
    public void shareTitle(Activity activity, String text, SDKCallback callback) {
        open(activity, text, null, callback);
    }

    @Override
    public void sharePhoto(Activity activity, String text, Uri imgUri, SDKCallback callback) {
        // The image is dropped, so only the text reaches the page.
        open(activity, text, null, callback);
    }
}
