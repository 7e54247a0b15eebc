/*
 * Declares the whole surface a game calls: activity lifecycle forwarding, init and login,
 * purchases, event and server reports, social sharing and achievements, help and web pages, and
 * settings such as language and game version. Most requests take the current Activity and report
 * through an SDKCallback, while the page openers report through a ShowViewCallback. Many
 * operations come in overloads that add, drop or swap parameters, and implementations decide what
 * an omitted parameter means.
 */
package com.lanrato.riversdk.baseapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.OnGameActionCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.net.model.NetConfig;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.social.model.GameStatsEvent;

import java.util.List;
import java.util.Map;

/**
 * The River SDK's API as the game calls it: lifecycle, init, login, purchase, reports, social,
 * pages and settings.
 */
public interface SdkApi {
    /**
     * These lifecycle methods share the names of the Activity callbacks, so a game can forward
     * each of its own callbacks to the method with the same name.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onCreate(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onPause(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void setScreenOrientation(int orientation);

    /**
     * The four share-panel forms take a local image Uri, a Uri with a remote image URL, a share
     * link alone, or a link with both image forms.
     */
    void showSharePanel(Activity activity, String title, Uri imgUri, SDKCallback callback);

    void showSharePanel(Activity activity, String title, Uri imgUri, String imgUrl, SDKCallback callback);

    void showSharePanel(Activity activity, String title, String shareUrl, SDKCallback callback);

    void showSharePanel(Activity activity, String title, String shareUrl, Uri imgUri, String imgUrl, SDKCallback callback);

    void sqSDKBindPlatform(Activity activity, UserType userType, SDKCallback callback);

    void sqSDKExitGame(Activity activity, SDKCallback callback);

    void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback callback);

    void sqSDKGetDeepLinkData(Activity activity, Intent intent, SDKCallback callback);

    void sqSDKGetFirebaseToken(Activity activity, SDKCallback callback);

    /**
     * The purchase forms take role, server, product, game order id and remark. Later forms add an
     * int purchase type and then a separate cpProductId, and the Bundle form carries all of these
     * as keys.
     */
    void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, SDKCallback callback);

    void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, int purchaseType, SDKCallback callback);

    void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String cpProductId, String remark, int purchaseType, SDKCallback callback);

    void sqSDKInAppPurchase(Activity activity, Bundle paramsBundle, SDKCallback callback);

    /**
     * There is also an init form that takes an SDKCallback; this one gives the game no result.
     */
    void sqSDKInit(Activity activity);

    void sqSDKInviteFBFriends(Activity activity, String title, String message, SDKCallback callback);

    void sqSDKPresentNaverSDKMainView(Activity activity);

    /**
     * A single named event with a property map; another form takes a list of GameStatsEvent
     * objects instead.
     */
    void sqSDKRecordAndUploadGameStats(Activity activity, String eventName, Map<String, Object> properties, SDKCallback callback);

    /**
     * Takes a NetConfig, while sqSDKStopReportNetworkLatency takes only the activity.
     */
    void sqSDKReportNetworkLatency(Activity activity, NetConfig netConfig);

    void sqSDKReportServerCode(Activity activity, String serverCode);

    /**
     * Another form of this call adds an int type in front of the SKU list.
     */
    void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> skuList, SDKCallback callback);

    void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback);

    /**
     * The callback setters only register a handler and take no Activity, so they can be called
     * before any screen exists.
     */
    void sqSDKSetGameActionCallback(OnGameActionCallback actionCallback);

    void sqSDKSetGameVersion(String version);

    /**
     * The language is passed as an int, not as a locale string.
     */
    void sqSDKSetLocalLanguage(Activity activity, int iso);

    /**
     * A plain share with title, link and image; the other form takes an award id and role details
     * instead of a title and link.
     */
    void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String title, String shareUrl, Uri imgUri, SDKCallback callback);

    void sqSDKShowAchievement(Activity activity);

    void sqSDKStopReportNetworkLatency(Activity activity);

    void sqSDKTrackGameEvent(String type, String eventName, String eventValue);

    void sqSDKUnbindPlatform(Activity activity, UserType userType, SDKCallback callback);

    void sqSDKSetSwitchAccountCallback(SDKCallback callback);

    void sqSDKUnlockAchievement(Activity activity, String achievementId, SDKCallback callback);

    void sqSDKUnlockIncrementAchievement(Activity activity, String achievementId, int count, SDKCallback callback);

    /**
     * Answers synchronously as a boolean, unlike the callback-based requests.
     */
    boolean sqSDKhasLogin();

    void sqSDKRequestGoogleSkuDetail(Activity activity, int type, List<String> skuList, SDKCallback callback);

    void sqSDKShowAchievement(Activity activity, SDKCallback callback);

    void sqSDKRecordAndUploadGameStats(Activity activity, List<GameStatsEvent> eventList, SDKCallback callback);

    void sqSDKGetButtonList(Activity activity, SDKCallback callback);

    /**
     * Takes a Context instead of an Activity, and names the account type to log out.
     */
    void sqSDKLogout(Context context, UserType userType, SDKCallback callback);

    void sqSDKOpenGameHelper(Activity activity);

    /**
     * The same link opener exists with and without an extra Bundle.
     */
    void sqSDKOpenLink(Activity activity, String url, Bundle ext, ShowViewCallback callback);

    void sqSDKOpenLink(Activity activity, String url, ShowViewCallback callback);

    void sqSDKOpenWebFloatView(Activity activity, String serverId, String roleId, String roleName);

    void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback);

    void sqSDKPresentFacebookSocialCenter(Activity activity, String serverId, String roleId, String roleName);

    void sqSDKPresentLocalFAQView(Activity activity, ShowViewCallback callback);

    void sqSDKPresentLoginView(Activity activity, SDKCallback callback);

    /**
     * The notice view is opened from a Context, not from an Activity.
     */
    void sqSDKPresentNoticeView(Context context, ShowViewCallback callback);

    void sqSDKPresentOnlineChatView(Activity activity);

    void sqSDKPresentUserBindCenter(Activity activity, ShowViewCallback callback);

    void sqSDKReportCreateCharacterCode(Activity activity, String serverId, String roleId, String roleName);

    void sqSDKReportFacebookEvent(Context context, String eventName, double value, String currency);

    void sqSDKReportGoogleEvent(Context context, String label, String value);

    /**
     * The server code can be reported as a string, as a Bundle, or as a string with the role id
     * and name.
     */
    void sqSDKReportServerCode(Activity activity, Bundle paramsBundle);

    void sqSDKSetAccountBindCallback(SDKCallback callback);

    void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String awardId, Uri imgUri, String serverId, String roleId, String roleName, SDKCallback callback);

    void sqSDKInit(Activity activity, SDKCallback callback);

    void sqSDKReportServerCode(Activity activity, String serverCode, String roleId, String roleName);

    void sqSDKAutoLogin(Activity activity, SDKCallback callback);

    void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback);
}
