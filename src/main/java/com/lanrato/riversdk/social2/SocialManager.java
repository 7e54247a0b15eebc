/*
 * Routes social-platform requests (login, sharing, invites, friends, achievements, game stats,
 * photo upload) from one shared manager to the SocialHandler stored in SOCIAL_HANDLER_MAP for the
 * action's platform. Forwarding methods first check that the action is non-null, that the Activity
 * passes TimeUtils.isActivityValid where an Activity is required, and that the SOCIAL config
 * helper's checked accepts the platform. They then pass the call to the handler, often together
 * with the platform's PlatformInfo.PLATFORM_MAP entry. Apart from recordGameStats, a failed check
 * makes the method return with no callback, so any listener passed in is never invoked in that
 * case. login supplies its own listener, which only shows toasts.
 */
package com.lanrato.riversdk.social2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.social.SocialHandler;
import com.lanrato.riversdk.core.social.model.GameStatsEvent;
import com.lanrato.riversdk.registry.BaseComponent;
import com.lanrato.riversdk.util.TimeUtils;
import com.lanrato.riversdk.action.SocialAction;
import com.lanrato.riversdk.listener.SocialListener;
import com.lanrato.riversdk.socialmodel.ShareContent;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class SocialManager extends BaseComponent {

    /**
     * Private so that getInstance is the only way to obtain the manager.
     */
    private SocialManager() {
    }

    /**
     * volatile makes the unsynchronized first read in getInstance see a fully constructed
     * instance.
     */
    private static volatile SocialManager instance;

    public static SocialManager getInstance() {
        // Double-checked locking: once the instance exists, the outer test skips the lock. The
        // inner test stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (SocialManager.class) {
                if (null == instance) {
                    instance = new SocialManager();
                }
            }
        }
        return instance;
    }

    /**
     * Needs only a Context, so there is no Activity validity check; the friend list arrives as a
     * Bundle[] on the listener.
     */
    public void fetchFriends(Context context,
                                SocialAction action, final SocialListener<Bundle[]> socialListener){
        if (action == null) {
            return;
        }
        if (!getConfigHelper(ComponentType.SOCIAL).checked(action.getPlatform())) {
            return;
        }

        // The handler is looked up by the same platform value that just passed the config check;
        // later methods repeat this lookup.
        SocialHandler socialHandler = (SocialHandler) SOCIAL_HANDLER_MAP.get(action.getPlatform());
        socialHandler.fetchFriends(context, PlatformInfo.PLATFORM_MAP.get(action.getPlatform()), socialListener);
    }

    public void login(final Activity activity, SocialAction action) {
        if (action == null) {
            return;
        }

        if (!TimeUtils.isActivityValid(activity)) {
            return;
        }

        // Held weakly so the asynchronous login callback does not keep the Activity reachable
        // after it is destroyed.
        final WeakReference<Context> activityRef = new WeakReference<Context>(activity);

        if (!getConfigHelper(ComponentType.SOCIAL).checked(action.getPlatform())) {
            return;
        }

        SocialHandler socialHandler = (SocialHandler) SOCIAL_HANDLER_MAP.get(action.getPlatform());
        // The caller receives no result. Success is ignored, while failure and error toast the
        // handler's message and cancel toasts a fixed text.
        socialHandler.login(activity, PlatformInfo.PLATFORM_MAP.get(action.getPlatform()), new SocialListener<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {

            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtil.toastByData(activityRef.get(), message);
            }

            @Override
            public void onError(int code, String message, Map<String, Object> params) {
                ToastUtil.toastByData(activityRef.get(), message);
            }

            @Override
            public void onCancel() {
                ToastUtil.toastByData(activityRef.get(), "user cancel!");
            }
        });
    }

    /**
     * Passes the image Uri unchanged to the platform handler; once the checks pass, results come
     * back only through socialListener.
     */
    public void shareImage(Activity activity, SocialAction action, Uri shareImageUri, final SocialListener<Bundle> socialListener){
        if (action == null) {
            return;
        }

        if (!TimeUtils.isActivityValid(activity)) {
            return;
        }

        if (!getConfigHelper(ComponentType.SOCIAL).checked(action.getPlatform())) {
            return;
        }

        SocialHandler socialHandler = (SocialHandler) SOCIAL_HANDLER_MAP.get(action.getPlatform());
        socialHandler.shareImage(activity, PlatformInfo.PLATFORM_MAP.get(action.getPlatform()), shareImageUri, socialListener);
    }

    /**
     * Same checks as shareImage, with the text sent alongside the image.
     */
    public void shareTextAndImage(Activity activity, SocialAction action, String shareText, Uri shareImageUri, final SocialListener<Bundle> socialListener){
        if (action == null) {
            return;
        }

        if (!TimeUtils.isActivityValid(activity)) {
            return;
        }

        if (!getConfigHelper(ComponentType.SOCIAL).checked(action.getPlatform())) {
            return;
        }

        SocialHandler socialHandler = (SocialHandler) SOCIAL_HANDLER_MAP.get(action.getPlatform());
        socialHandler.shareTextAndImage(activity, PlatformInfo.PLATFORM_MAP.get(action.getPlatform()), shareText, shareImageUri, socialListener);
    }

    /**
     * Forwards a prepared ShareContent instead of separate text and image arguments.
     */
    public void shareContent(Activity activity, SocialAction action, ShareContent shareContent, final SocialListener<Bundle> socialListener){
        if (action == null) {
            return;
        }

        if (!TimeUtils.isActivityValid(activity)) {
            return;
        }

        if (!getConfigHelper(ComponentType.SOCIAL).checked(action.getPlatform())) {
            return;
        }

        SocialHandler socialHandler = (SocialHandler) SOCIAL_HANDLER_MAP.get(action.getPlatform());
        socialHandler.shareContent(activity, PlatformInfo.PLATFORM_MAP.get(action.getPlatform()), shareContent, socialListener);
    }

    /**
     * Like fetchFriends, it needs only a Context, so the Activity validity check is skipped; the
     * listener takes a Bundle[].
     */
    public void init(Context context, SocialAction action, final SocialListener<Bundle[]> socialListener) {
        if (action == null) {
            return;
        }
        if (!getConfigHelper(ComponentType.SOCIAL).checked(action.getPlatform())) {
            return;
        }

        SocialHandler socialHandler = (SocialHandler) SOCIAL_HANDLER_MAP.get(action.getPlatform());
        socialHandler.init(context, PlatformInfo.PLATFORM_MAP.get(action.getPlatform()), socialListener);
    }

    /**
     * Message, title and invite tokens go to the handler unchanged, along with the platform info.
     */
    public void sendRequest(Activity activity, SocialAction action,
                            String message, String title, String [] friendsInviteToken, final SocialListener<Bundle> socialListener){
        if (action == null) {
            return;
        }
        if (!TimeUtils.isActivityValid(activity)) {
            return;
        }

        if (!getConfigHelper(ComponentType.SOCIAL).checked(action.getPlatform())) {
            return;
        }

        SocialHandler socialHandler = (SocialHandler) SOCIAL_HANDLER_MAP.get(action.getPlatform());
        socialHandler.sendRequest(activity, PlatformInfo.PLATFORM_MAP.get(action.getPlatform()),
                message, title, friendsInviteToken, socialListener);
    }
    /**
     * Unlike sendRequest, it takes an object id and friend ids rather than invite tokens.
     */
    public void sendInvite(Activity activity, SocialAction action,
                           String message, String title, String objectId, String[] friendsId, final SocialListener<Bundle> socialListener){
        if (action == null) {
            return;
        }
        if (!TimeUtils.isActivityValid(activity)) {
            return;
        }

        if (!getConfigHelper(ComponentType.SOCIAL).checked(action.getPlatform())) {
            return;
        }

        SocialHandler socialHandler = (SocialHandler) SOCIAL_HANDLER_MAP.get(action.getPlatform());
        socialHandler.sendInvite(activity, PlatformInfo.PLATFORM_MAP.get(action.getPlatform()),
                message, title, objectId, friendsId, socialListener);
    }

    /**
     * Only the Activity reaches the handler, with no platform info and no listener, so the caller
     * learns nothing of the outcome.
     */
    public void logout(Activity activity, SocialAction action){
        if (action == null) {
            return;
        }
        if (!TimeUtils.isActivityValid(activity)) {
            return;
        }

        if (!getConfigHelper(ComponentType.SOCIAL).checked(action.getPlatform())) {
            return;
        }

        SocialHandler socialHandler = (SocialHandler) SOCIAL_HANDLER_MAP.get(action.getPlatform());
        socialHandler.logout(activity);
    }

    /**
     * The handler receives just the Activity and achievement id, with no platform info or result
     * callback.
     */
    public void unlockAchievement(Activity activity, SocialAction action, String achievementId){
        if (action == null) {
            return;
        }
        if (!TimeUtils.isActivityValid(activity)) {
            return;
        }

        if (!getConfigHelper(ComponentType.SOCIAL).checked(action.getPlatform())) {
            return;
        }

        SocialHandler socialHandler = (SocialHandler) SOCIAL_HANDLER_MAP.get(action.getPlatform());
        socialHandler.unlockAchievement(activity, achievementId);
    }

    /**
     * Like logout, it passes only the Activity and gives no result callback.
     */
    public void showAchievements(Activity activity, SocialAction action){
        if (action == null) {
            return;
        }
        if (!TimeUtils.isActivityValid(activity)) {
            return;
        }

        if (!getConfigHelper(ComponentType.SOCIAL).checked(action.getPlatform())) {
            return;
        }

        SocialHandler socialHandler = (SocialHandler) SOCIAL_HANDLER_MAP.get(action.getPlatform());
        socialHandler.showAchievements(activity);
    }

    /**
     * num is a boxed Integer passed through without unboxing, so a null value reaches the handler
     * as null.
     */
    public void incrementAchievement(Activity activity, SocialAction action, String achievementId, Integer num){
        if (action == null) {
            return;
        }
        if (!TimeUtils.isActivityValid(activity)) {
            return;
        }

        if (!getConfigHelper(ComponentType.SOCIAL).checked(action.getPlatform())) {
            return;
        }

        SocialHandler socialHandler = (SocialHandler) SOCIAL_HANDLER_MAP.get(action.getPlatform());
        socialHandler.incrementAchievement(activity, achievementId, num);
    }

    /**
     * The only method that reports failed checks. It also treats a missing handler as a failure
     * and calls socialListener.onFailure with code 0.
     */
    public void recordGameStats(Activity activity,SocialAction action, List<GameStatsEvent> analyticsEvents,
                                          SocialListener<Bundle> socialListener) {
        if (action != null && TimeUtils.isActivityValid(activity)
                && getConfigHelper(ComponentType.SOCIAL).checked(action.getPlatform())) {
            SocialHandler socialHandler = (SocialHandler) SOCIAL_HANDLER_MAP.get(action.getPlatform());

            // Once a handler is found, it owns the listener callback, and the early return keeps
            // the failure report below from also firing.
            if (socialHandler != null) {
                socialHandler.recordGameStats(activity, analyticsEvents, socialListener);
                return;
            }
        }
        // any failed precondition is reported to the listener
        if (socialListener != null){
            socialListener.onFailure(0, "recordAndUploadGameStats failed: invalid activity or platform");
        }
    }

    /**
     * The uri comes before the action here, unlike in the share methods, and it is a String rather
     * than a Uri.
     */
    public void uploadPhoto(Activity activity, String uri, SocialAction action, final SocialListener<Bundle> socialListener){
        if (action == null) {
            return;
        }
        if (!TimeUtils.isActivityValid(activity)) {
            return;
        }

        if (!getConfigHelper(ComponentType.SOCIAL).checked(action.getPlatform())) {
            return;
        }

        SocialHandler socialHandler = (SocialHandler) SOCIAL_HANDLER_MAP.get(action.getPlatform());
        socialHandler.uploadPhoto(activity, PlatformInfo.PLATFORM_MAP.get(action.getPlatform()), uri, socialListener);
    }

    /**
     * Forwards the Activity result codes and Intent to the platform's handler. It does not check
     * the Activity's validity, only the action and the platform.
     */
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data, SocialAction action) {
        if (action == null) {
            return;
        }
        if (!getConfigHelper(ComponentType.SOCIAL).checked(action.getPlatform())) {
            return;
        }
        SocialHandler socialHandler = (SocialHandler) SOCIAL_HANDLER_MAP.get(action.getPlatform());
        socialHandler.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Passes only the Context to the handler; as with init, no Activity is required and no
     * listener is involved.
     */
    public void initContext(Context context, SocialAction action) {
        if (action == null) {
            return;
        }
        if (!getConfigHelper(ComponentType.SOCIAL).checked(action.getPlatform())) {
            return;
        }
        SocialHandler socialHandler = (SocialHandler) SOCIAL_HANDLER_MAP.get(action.getPlatform());
        socialHandler.initContext(context);
    }

}
