package com.lanrato.riversdk.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.core.callback.SDKCallback;

/**
 * Shares to one app: text, a link, a photo, or text with an image and a link.
 */
public abstract class SocialShareHandler {

    public abstract void shareDefault(Activity activity, String text, Uri imgUri, String imgUrl, String shareUrl, SDKCallback callback);

    public abstract void shareLink(Activity activity, String text, String shareUrl, SDKCallback callback);

    public abstract void shareTitle(Activity activity, String text, SDKCallback callback);

    public abstract void sharePhoto(Activity activity, String text, Uri imgUri, SDKCallback callback);

    public void release(Context context) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
