/*
 * Turns the four share entry points into one ShareContent and hands it, with the platform's
 * SocialAction, to SocialManager. The listener's four outcomes are folded into one SDKCallback
 * result: 1 for success, 0 for failure or error, and -1 for cancel, each with a "msg" entry. The
 * same SocialAction serves every share and onActivityResult, so a result returning from a platform
 * screen goes back with the action that started the share.
 */
package com.lanrato.riversdk.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.action.SocialAction;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.listener.SocialListener;
import com.lanrato.riversdk.social2.SocialManager;
import com.lanrato.riversdk.socialmodel.ShareContent;

import java.util.HashMap;
import java.util.Map;

/**
 * Shares to a platform through its social handler (route /<platform>/social); a success answers
 * the new post's id as "postId".
 */
public class PlatformShareHandler extends SocialShareHandler {
    /**
     * Built once in the constructor and never replaced. Callers reach it through getSocialAction
     * to use the same platform action.
     */
    private final SocialAction socialAction;

    public PlatformShareHandler(PlatformInfo.Platform platform) {
        socialAction = new SocialAction().setPlatform(platform);
    }

    public SocialAction getSocialAction() {
        return socialAction;
    }

    /**
     * Each entry point passes null for the parts it does not share. The title field of
     * ShareContent is left unset.
     */
    private void share(Activity activity, String text, Uri imgUri, String imgUrl, String shareUrl, final SDKCallback callback) {
        ShareContent content = new ShareContent();
        content.text = text;
        content.imageUri = imgUri;
        content.imageUrl = imgUrl;
        content.link = shareUrl;
        SocialManager.getInstance().shareContent(activity, socialAction, content, new SocialListener<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                // A success with no bundle still answers 1, only without a postId.
                answer(callback, 1, "", result == null ? null : result.getString("postId"));
            }

            @Override
            public void onFailure(int code, String msg) {
                answer(callback, 0, msg, null);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> params) {
                // Errors are reported like failures: the code and params are dropped, and only the
                // message reaches the caller.
                answer(callback, 0, msg, null);
            }

            @Override
            public void onCancel() {
                answer(callback, -1, "cancel", null);
            }
        });
    }

    /**
     * Does nothing without a callback. The map always has "msg", whose value may be null when a
     * failure gives none, and has "postId" only when one exists.
     */
    private static void answer(SDKCallback callback, int code, String msg, String postId) {
        if (callback != null) {
            Map<String, String> map = new HashMap<>();
            map.put("msg", msg);
            if (postId != null) {
                map.put("postId", postId);
            }
            callback.onResult(code, map);
        }
    }

    @Override
    public void shareDefault(Activity activity, String text, Uri imgUri, String imgUrl, String shareUrl, SDKCallback callback) {
        share(activity, text, imgUri, imgUrl, shareUrl, callback);
    }

    @Override
    public void shareLink(Activity activity, String text, String shareUrl, SDKCallback callback) {
        share(activity, text, null, null, shareUrl, callback);
    }

    @Override
    public void shareTitle(Activity activity, String text, SDKCallback callback) {
        share(activity, text, null, null, null, callback);
    }

    @Override
    public void sharePhoto(Activity activity, String text, Uri imgUri, SDKCallback callback) {
        share(activity, text, imgUri, null, null, callback);
    }

    /**
     * A platform screen opened by the share (e.g. its sign-in) answers here.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SocialManager.getInstance().handleActivityResult(activity, requestCode, resultCode, data, socialAction);
    }
}
