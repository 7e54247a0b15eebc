/*
 * Declares an award share: shareImageWithAward sends one image with its award info, limited by the
 * allowed apps in the AwardShareConfig, and reports through the SDKCallback. onActivityResult
 * carries results back to the running share, and release takes the context when the share is torn
 * down.
 */
package com.lanrato.riversdk.awardshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.share.ShareAwardInfo;

/**
 * Shares an image that earns an award, to one app.
 */
public interface AwardShareHandler {
    void shareImageWithAward(Activity activity, AwardShareConfig config, ShareAwardInfo info, Uri imgUri, SDKCallback callback);

    void release(Context context);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
