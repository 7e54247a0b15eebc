/*
 * A handle for one social platform. It holds the platform and passes itself to the SocialManager
 * singleton in each call, so the manager can tell which platform the call is for. Each method only
 * forwards its arguments, and any results come back through the SocialListener passed in.
 */
package com.lanrato.riversdk.action;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.social.model.GameStatsEvent;
import com.lanrato.riversdk.listener.SocialListener;
import com.lanrato.riversdk.social2.SocialManager;

import java.util.List;

/**
 * One social action on one platform, carried out by the SocialManager and the platform's handler.
 */
public class SocialAction {
    /**
     * Null until setPlatform is called. It is read by the manager through getPlatform.
     */
    private PlatformInfo.Platform platform;

    /**
     * Returns this, so the platform can be set in the same expression that creates the action.
     */
    public SocialAction setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    /**
     * Hands the activity and this action to the manager's initContext.
     */
    public void start(Activity activity) {
        SocialManager.getInstance().initContext(activity, this);
    }

    public void unlockAchievement(Activity activity, String achievementId) {
        SocialManager.getInstance().unlockAchievement(activity, this, achievementId);
    }

    /**
     * Passes count unchanged. This class checks neither its sign nor its range.
     */
    public void incrementAchievement(Activity activity, String achievementId, int count) {
        SocialManager.getInstance().incrementAchievement(activity, this, achievementId, count);
    }

    public void showAchievements(Activity activity) {
        SocialManager.getInstance().showAchievements(activity, this);
    }

    /**
     * The events go to the manager's recordGameStats, and its outcome comes back as a Bundle on
     * the listener.
     */
    public void uploadGameStats(Activity activity, List<GameStatsEvent> events, SocialListener<Bundle> listener) {
        SocialManager.getInstance().recordGameStats(activity, this, events, listener);
    }

    /**
     * Takes a Context, not an activity. The friends come back to the listener as an array of
     * Bundles.
     */
    public void getFriends(Context context, SocialListener<Bundle[]> listener) {
        SocialManager.getInstance().fetchFriends(context, this, listener);
    }

    /**
     * The invite tokens go to the manager's sendRequest together with the message and title.
     */
    public void inviteFriends(Activity activity, String message, String title, String[] friendsInviteToken, SocialListener<Bundle> listener) {
        SocialManager.getInstance().sendRequest(activity, this, message, title, friendsInviteToken, listener);
    }
}
