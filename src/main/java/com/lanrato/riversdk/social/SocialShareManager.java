/*
 * Sends social features (content sharing, award sharing, Facebook login with a friend list,
 * Facebook invites and deep link lookup) to per-platform handlers held by a lazily created
 * singleton. Share and award handlers sit in EnumMaps keyed by SocialType: the Facebook share
 * handler is built in the constructor, and the rest arrive through one registerHandlers call. Each
 * operation records what it started in loginManager, currentShareHandler or currentAwardHandler,
 * which onActivityResult later feeds and release frees. Results reach the caller as
 * SDKCallback.onResult(code, map), where the map's "msg" holds a localized text: 1 on success, -1
 * on user cancel, otherwise the failure code.
 */
package com.lanrato.riversdk.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.auth.AuthAction;
import com.lanrato.riversdk.r1.listener.AuthListener;
import com.lanrato.riversdk.awardshare.AwardShareConfig;
import com.lanrato.riversdk.awardshare.AwardShareHandler;
import com.lanrato.riversdk.callback.ResponseCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.facebook.social.model.Friend;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.share.FacebookShareHandler;
import com.lanrato.riversdk.share.SocialShareHandler;
import com.lanrato.riversdk.share.TwitterWebShareHandler;
import com.lanrato.riversdk.action.SocialAction;
import com.lanrato.riversdk.listener.SocialListener;
import com.lanrato.riversdk.util.GsonProvider;
import com.lanrato.riversdk.util.StringUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 社交管理类
 *
 *
 */
public class SocialShareManager {

    private static final String TAG = "SocialShareManager";

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile SocialShareManager instance;

    /** Facebook社交API. */
    private SocialAction facebookApi;

    /**
     * Share handler per platform. FACEBOOK_TYPE is filled in the constructor and the other types
     * by registerHandlers. A missing key makes shareContent throw.
     */
    private EnumMap<SocialType, SocialShareHandler> shareHandlers = new EnumMap<SocialType, SocialShareHandler>(SocialType.class);
    /**
     * Filled only by registerHandlers. Until then shareImageWithAward finds no handler and does
     * nothing, even for a supported type.
     */
    private EnumMap<SocialType, AwardShareHandler> awardHandlers = new EnumMap<SocialType, AwardShareHandler>(SocialType.class);

    /** 登录管理器. */
    private AuthAction loginManager;

    /**
     * Handler of the latest share or Facebook invite. It keeps receiving onActivityResult until
     * release clears it, and release only clears it once loginManager is null.
     */
    private SocialShareHandler currentShareHandler;
    /**
     * Handler of the latest award share. Release reaches it only when neither loginManager nor
     * currentShareHandler is set.
     */
    private AwardShareHandler currentAwardHandler;

    /**
     * Set by the first registerHandlers call and never reset, so every later registration is
     * ignored.
     */
    private boolean initialized;
    /**
     * 获取SocialShareManager单例
     * @return SocialShareManager单例
     */
    public static SocialShareManager getInstance() {
        // Unlocked first check, so calls after creation skip synchronization.
        if (instance == null) {
            synchronized (SocialShareManager.class) {
                // Second check under the lock, so two threads that both passed the first check
                // still create one instance.
                if (instance == null) {
                    instance = new SocialShareManager();
                }
            }
        }

        return instance;
    }

    private SocialShareManager() {
        initHandlers();
    }

    private void initHandlers() {
        // 初始化Facebook
        FacebookShareHandler facebookShareHandler = new FacebookShareHandler();
        // facebookApi comes from the same object that is stored as the Facebook share handler;
        // fetchFriendsInfo and inviteFriends call it directly.
        facebookApi = facebookShareHandler.getSocialAction();
        shareHandlers.put(SocialType.FACEBOOK_TYPE, facebookShareHandler);
    }

    /**
     * 注册各平台的分享处理器，只生效一次；Facebook使用内部初始化的处理器，不会被覆盖。
     */
    public void registerHandlers(EnumMap<SocialType, SocialShareHandler> platformShareMap,
                                 EnumMap<SocialType, AwardShareHandler> awardShareMap) {
        if (!initialized) {
            for (SocialType socialType : platformShareMap.keySet()) {
                // Skipping the caller's Facebook entry keeps shareHandlers' Facebook handler
                // paired with facebookApi, which inviteFriends relies on when it selects that
                // handler for results.
                if (socialType != SocialType.FACEBOOK_TYPE) {
                    shareHandlers.put(socialType, platformShareMap.get(socialType));
                }
            }

            // Unlike the share map, award handlers are copied as given, the Facebook entry
            // included.
            awardHandlers.putAll(awardShareMap);

            initialized = true;
        }
    }

    /**
     * 拒绝file://形式的图片uri，跨进程分享时会抛出FileUriExposedException。
     */
    private boolean checkImgUri(Activity activity, Uri imgUri, SDKCallback callback) {
        // A null uri means no local image, so the check passes and the caller goes on with text,
        // link or imgUrl sharing.
        if (imgUri == null) {
            return true;
        }

        String scheme = imgUri.getScheme();
        if (!"file".equals(scheme)) {
            return true;
        }


        LogHelper.e(TAG, "checkShareImgUri reject file uri: " + imgUri
                + ", file:// uri will cause FileUriExposedException when shared across process."
                + " Please convert it to a content:// uri via FileProvider before sharing.");
        // The failure goes to the callback with code 0 before returning false, so the caller must
        // return without calling any handler.
        onShareFailure(0,
                ResourceUtils.getString(activity, "r1_social_share_img_uri_invalid"), callback);

        return false;
    }

    /**
     * 分享文字、图片等社交接口。
     *
     * @param activity the activity
     * @param socialType 社交平台类型
     * @param shareText 分享的文text
     * @param shareUrl  分享的网页url
     * @param imgUri    分享的图片uri
     * @param imgUrl    分享的图片url
     * @param callback  分享回调
     */
    public void shareContent(final Activity activity, SocialType socialType, String shareText, String shareUrl,
                             Uri imgUri, String imgUrl, final SDKCallback callback) {
        // An unregistered type throws here instead of reporting through the callback, and it does
        // so before the image uri is checked.
        SocialShareHandler shareHandler = shareHandlers.get(socialType);
        if (shareHandler == null) {
            throw new IllegalArgumentException("only support line,facebook,messenger,twitter,naver,vk,system and kakao.");
        }

        // A new TwitterWebShareHandler is made for each such call. It becomes currentShareHandler,
        // so later results and release go to it and not to the registered Twitter handler.
        if (socialType == SocialType.TWITTER_TYPE
                && SDKInformation.getInstance().getTwitterConfig(activity).getTwitterShareType() == 1) {
            // 配置为1时Twitter改用另一种分享实现
            shareHandler = new TwitterWebShareHandler();
        }

        if (!checkImgUri(activity, imgUri, callback)) {
            return;
        }

        // Branch choice, for example: url plus imgUrl gives shareDefault; url alone gives
        // shareLink; text alone gives shareTitle; imgUri without url gives sharePhoto; imgUrl
        // without url gives shareDefault with null uri and url.
        if (StringUtils.isNotEmpty(shareUrl) && (imgUri != null || StringUtils.isNotEmpty(imgUrl))) {
            // 有网页url且有图片时，采用图文分享
            LogHelper.d(TAG, "shareDefault: shareUrl and imgUri both not null, shareDefault will be used.");
            // Set before the handler starts, so any result screen it opens is routed back through
            // onActivityResult.
            currentShareHandler = shareHandler;
            shareHandler.shareDefault(activity, shareText, imgUri, imgUrl, shareUrl, callback);
        } else if (StringUtils.isNotEmpty(shareUrl)) {
            // 只有网页url时，采用网页分享
            LogHelper.d(TAG, "shareLink: imgUri is null, shareLink will be used.");
            currentShareHandler = shareHandler;
            shareHandler.shareLink(activity, shareText, shareUrl, callback);
        } else if (imgUri == null && !StringUtils.isNotEmpty(imgUrl)) {
            if (StringUtils.isNotEmpty(shareText)) {
                // url和图片都为空时，采用纯文本分享
                LogHelper.d(TAG, "shareTitle:  shareUrl and imgUri both null, shareTitle will be used.");
                currentShareHandler = shareHandler;
                shareHandler.shareTitle(activity, shareText, callback);
            } else {
                // 其它情况为非法参数，比如全部为空
                onShareFailure(0, ResourceUtils.getString(activity, "r1_social_invalid_params"), callback);
            }
        } else {
            // 只有图片时，采用图片分享
            LogHelper.d(TAG, "sharePhoto: imgUri is null, shareUrl will be used.");
            currentShareHandler = shareHandler;
            if (imgUri != null) {
                shareHandler.sharePhoto(activity, shareText, imgUri, callback);
            } else {
                // An imgUrl-only share reuses shareDefault with a null imgUri and a null shareUrl,
                // because sharePhoto takes only a Uri.
                shareHandler.shareDefault(activity, shareText, null, imgUrl, null, callback);
            }
        }
    }

    /**
     * Facebook登录。
     *
     * @param activity the activity
     * @param callback the callback
     */
    public void loginFacebook(final Activity activity, final SDKCallback callback) {
        // Every login replaces loginManager. While it is non-null, release goes to it ahead of any
        // share handler.
        loginManager = new AuthAction().setPlatform(PlatformInfo.Platform.FACEBOOK);
        // The listeners below use the application context for string lookup rather than the
        // activity passed in.
        final Context context = activity.getApplicationContext();

        // fb登录回调
        loginManager.setAuthListener(new AuthListener<Bundle>() {
            @Override
            public void onError(int errorCode, String msg, Map params) {
                // The extra params are dropped and the error goes through the same path as
                // onFailure.
                onFailure(errorCode, msg);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                onShareFailure(errorCode, errorMsg, callback);
            }

            @Override
            public void onCancel() {
                onUserCancel(context, callback);
            }

            @Override
            public void onSuccess(Bundle result) {
                // A successful login does not answer the caller yet. The login bundle is held
                // until the friend list arrives, and the two are reported together.
                fetchFriendsInfo(context, result, callback);
            }
        }).authorize(activity, 2);
    }

    private void fetchFriendsInfo(Context context, final Bundle result, final SDKCallback callback){
        // With no facebookApi the method returns, and the caller of loginFacebook gets no
        // callback.
        if (facebookApi != null) {
            facebookApi.getFriends(context, new SocialListener<Bundle[]>() {

                @Override
                public void onError(int errorCode, String msg, Map<String, Object> params) {
                    onFailure(errorCode, msg);
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    onShareFailure(errorCode, errorMessage, callback);
                }

                @Override
                public void onCancel() {
                    onUserCancel(context, callback);
                }

                @Override
                public void onSuccess(Bundle[] friends) {
                    // The login bundle and the friend bundles are merged into one success result.
                    reportFriendsResult(context, result, friends, callback);
                }
            });
        }
    }

    public void shareImageWithAward(Activity activity, AwardShareConfig awardConfig, ShareAwardInfo shareAwardInfo,
                                    SocialType socialType, Uri imgUri, SDKCallback callback) {
        // A type the config does not support throws. A supported type with no registered handler
        // returns without a callback.
        if (!awardConfig.isSupported(socialType)) {
            throw new IllegalArgumentException("the social type " + socialType + " is not" +
                    " supported to shareImageWithAward");
        }
        AwardShareHandler awardHandler = awardHandlers.get(socialType);

        if (awardHandler != null) {
            // Recorded before starting, so onActivityResult and release can reach this handler
            // later.
            currentAwardHandler = awardHandler;
            awardHandler.shareImageWithAward(activity, awardConfig, shareAwardInfo, imgUri, callback);
        }
    }

    private void reportFriendsResult(Context context, Bundle result, Bundle[] friends, SDKCallback callback){
        // Values are copied from the login bundle; a key missing from the bundle leaves a null
        // value in the map.
        Map<String, String> resultMap = new HashMap<String, String>();
        resultMap.put("fbid", result.getString("fbid"));
        resultMap.put("accessToken", result.getString("accessToken"));
        resultMap.put("picture", result.getString("picture"));
        resultMap.put("fb_name", result.getString("name"));

        // Example: with three friend bundles, friendsInfo holds a JSON array of three Friend
        // objects. With null or zero friends the code is still 1, only the msg changes and
        // friendsInfo is left out.
        if (friends != null && friends.length > 0) {
            List<Friend> friendList = new ArrayList<Friend>();
            for (Bundle friendBundle : friends) {
                Friend friend = new Friend();
                friend.setToken(friendBundle.getString("inviteToken"));
                friend.setName(friendBundle.getString("name"));
                friend.setPicture(friendBundle.getString("picture"));
                friend.setFbId(friendBundle.getString("fbid"));
                friendList.add(friend);
            }

            // The list is turned into a JSON string so the result map stays String to String.
            resultMap.put("friendsInfo", GsonProvider.getGson().toJson(friendList));
            resultMap.put("msg", ResourceUtils.getString(context, "r1_sdk_get_fb_friendinfo_success"));
            callback.onResult(1, resultMap);

        } else {
            resultMap.put("msg", ResourceUtils.getString(context, "r1_sdk_fb_friendinfo_empty"));
            callback.onResult(1, resultMap);
        }
    }

    /**
     * 获取deeplink信息.
     *
     * @param activity the activity
     * @param intent   the intent
     * @param listener deeplink返回回调
     */
    public void getDeepLink(Activity activity, Intent intent, ResponseCallback<Map<String, String>> listener) {
        // A null intent fails with code 0 and never reads the stored link.
        if (intent == null) {
            listener.onFailure(0, ResourceUtils.getString(activity, "r1_get_deeplink_fail") );
            return;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            // With no data uri on the intent, the deep link stored in UserInformation is used.
            uri = Uri.parse(UserInformation.getInstance().getDeepLinkURL());
        }
        if (uri != null) {
            Map<String, String> uriMap = new HashMap<String, String>();
            uriMap.put("msg", ResourceUtils.getString(activity, "r1_get_deepklink_success"));
            uriMap.put("deeplink_url", uri.toString());
            // On success the map holds msg and deeplink_url, the uri in string form.
            listener.onSuccess(1, uriMap);

        } else {
            listener.onFailure(0, ResourceUtils.getString(activity, "r1_get_deeplink_fail"));
        }
    }

    /**
     * 邀请好友.
     *
     * @param activity  the activity
     * @param title     标题
     * @param message   内容
     * @param callback  the callback
     */
    public void inviteFriends(Activity activity, String title, String message, final SDKCallback callback) {
        final Context context = activity.getApplicationContext();
        // The request screen answers through onActivityResult, which goes to the Facebook handler.
        currentShareHandler = shareHandlers.get(SocialType.FACEBOOK_TYPE);
        // Note the order: message is passed before title.
        facebookApi.inviteFriends(activity, message, title, null,
                new SocialListener<Bundle>() {
                    @Override
                    public void onError(int errorCode, String msg, Map<String, Object> params) {
                        onFailure(errorCode, msg);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        onShareFailure(errorCode, errorMessage, callback);
                    }

                    @Override
                    public void onCancel() {
                        onUserCancel(context, callback);
                    }

                    @Override
                    public void onSuccess(final Bundle result) {
                        Map<String, String> resultMap = new HashMap<String, String>();
                        resultMap.put("msg", ResourceUtils.getString(context, "r1_social_share_success"));
                        // friendsId is added only when the list is non-empty, as a JSON array
                        // string. Code 1 is sent either way.
                        ArrayList<String> friendsId = result.getStringArrayList("friendsId");
                        if (friendsId != null && friendsId.size() > 0) {
                            resultMap.put("friendsId", GsonProvider.getGson().toJson(friendsId));
                        }

                        callback.onResult(1, resultMap);

                    }
                });
    }

    private void onUserCancel(Context context, SDKCallback callback) {
        String cancelMsg = ResourceUtils.getString(context, "r1_user_cancel");
        Map<String, String> map = new HashMap<String, String>();
        map.put("msg", cancelMsg);
        // Cancel always reports -1, from login, friend fetch and invite alike.
        callback.onResult(-1, map);
    }

    private void onShareFailure(int errorCode, String errorMsg, SDKCallback callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("msg", errorMsg);
        // The code passes through unchanged, so it is 0 for the local rejections in this class and
        // the platform's code otherwise.
        callback.onResult(errorCode, map);
    }

    /**
     * 释放当前登录或分享处理器的资源.
     *
     * @param context the context
     */
    public void release(Context context) {
        // One object is freed per call, in order login, share, award. Example: after loginFacebook
        // and then shareContent, the first release frees only the login and a second call frees
        // the share handler.
        if (loginManager != null) {
            loginManager.release(context);
            loginManager = null;
        } else if (currentShareHandler != null) {
            currentShareHandler.release(context);
            currentShareHandler = null;
        } else if (currentAwardHandler != null) {
            currentAwardHandler.release(context);
            currentAwardHandler = null;
        }
    }

    /**
     * 分享返回结果回调
     *
     * @param activity    the activity
     * @param requestCode 请求code
     * @param resultCode  返回码
     * @param data        返回数据
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Login, share and award handler each get the result (each takes only its own screen's), so
        // a share after the Facebook login still hears from its screen.
        if (loginManager != null) {
            loginManager.onActivityResult(activity, requestCode, resultCode, data);
        }
        // The three checks are independent and none of them clears a field, so the same objects
        // keep getting results until release drops them.
        if (currentShareHandler != null) {
            currentShareHandler.onActivityResult(activity, requestCode, resultCode, data);
        }
        if (currentAwardHandler != null) {
            currentAwardHandler.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
