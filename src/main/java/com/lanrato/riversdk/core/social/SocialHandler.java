package com.lanrato.riversdk.core.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.core.social.model.GameStatsEvent;
import com.lanrato.riversdk.listener.SocialListener;
import com.lanrato.riversdk.socialmodel.ShareContent;

import java.util.List;

/**
 * Base of a social platform's handler (route target of /<platform>/social). A platform overrides
 * what it supports; the rest answers onFailure "not supported".
 */
public abstract class SocialHandler implements ComponentHandler {

    public abstract String getName();

    protected void unsupported(SocialListener<?> listener, String what) {
        if (listener != null) {
            listener.onFailure(0, what + " is not supported by " + getName());
        }
    }

    public void init(Context context, PlatformInfo.PlatformConfig config, SocialListener<Bundle[]> listener) {
    }

    public void initContext(Context context) {
    }

    public void fetchFriends(Context context, PlatformInfo.PlatformConfig config, SocialListener<Bundle[]> listener) {
        unsupported(listener, "fetchFriends");
    }

    public void login(Activity activity, PlatformInfo.PlatformConfig config, SocialListener<Bundle> listener) {
        unsupported(listener, "login");
    }

    public void logout(Activity activity) {
    }

    public void shareImage(Activity activity, PlatformInfo.PlatformConfig config, Uri imageUri, SocialListener<Bundle> listener) {
        unsupported(listener, "shareImage");
    }

    public void shareTextAndImage(Activity activity, PlatformInfo.PlatformConfig config, String text, Uri imageUri, SocialListener<Bundle> listener) {
        unsupported(listener, "shareTextAndImage");
    }

    public void shareContent(Activity activity, PlatformInfo.PlatformConfig config, ShareContent content, SocialListener<Bundle> listener) {
        unsupported(listener, "shareContent");
    }

    public void sendRequest(Activity activity, PlatformInfo.PlatformConfig config, String message, String title, String[] friendsInviteToken, SocialListener<Bundle> listener) {
        unsupported(listener, "sendRequest");
    }

    public void sendInvite(Activity activity, PlatformInfo.PlatformConfig config, String message, String title, String objectId, String[] friendsId, SocialListener<Bundle> listener) {
        unsupported(listener, "sendInvite");
    }

    public void uploadPhoto(Activity activity, PlatformInfo.PlatformConfig config, String uri, SocialListener<Bundle> listener) {
        unsupported(listener, "uploadPhoto");
    }

    public void showAchievements(Activity activity) {
    }

    public void unlockAchievement(Activity activity, String achievementId) {
    }

    public void incrementAchievement(Activity activity, String achievementId, Integer count) {
    }

    public void recordGameStats(Activity activity, List<GameStatsEvent> events, SocialListener<Bundle> listener) {
        unsupported(listener, "recordGameStats");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
