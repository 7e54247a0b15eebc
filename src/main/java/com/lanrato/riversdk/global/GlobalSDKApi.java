package com.lanrato.riversdk.global;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.auth.AuthAction;
import com.lanrato.riversdk.awardshare.AwardShareHandler;
import com.lanrato.riversdk.baseapi.BaseApiImpl;
import com.lanrato.riversdk.callback.ResponseCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.event.Event;
import com.lanrato.riversdk.global.webview.GlobalWebViewInterceptor;
import com.lanrato.riversdk.eventbus.EventBus;
import com.lanrato.riversdk.init.HttpsIpDirectTestTask;
import com.lanrato.riversdk.init.InitSdkParamsTask;
import com.lanrato.riversdk.init.NetReqEncryptedInitTask;
import com.lanrato.riversdk.init.PlayGamesAuthTask;
import com.lanrato.riversdk.init.TcaInitTask;
import com.lanrato.riversdk.login.GlobalBaseLoginManager;
import com.lanrato.riversdk.preference.RoleData;
import com.lanrato.riversdk.settings.TwitterConfig;
import com.lanrato.riversdk.share.PlatformShareHandler;
import com.lanrato.riversdk.share.SocialShareHandler;
import com.lanrato.riversdk.social.SocialShareManager;
import com.lanrato.riversdk.urls.UrlPaths;
import com.lanrato.riversdk.util.StringUtils;
import com.lanrato.riversdk.validation.UrlChecker;
import com.lanrato.riversdk.webnav.WebNavigator;
import com.lanrato.riversdk.webresource.RequestSender;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * The "global" River SDK: BaseApiImpl plus the start (init tasks, configuration, init answer) and
 * the calls whose base bodies only log.
 */
public class GlobalSDKApi extends BaseApiImpl {
    public static final String TAG = "GlobalSDKApi";
    private final GlobalBaseLoginManager loginManager = new GlobalBaseLoginManager();

    /**
     * Loads the configuration and runs the init tasks (the ones marked to wait run before this
     * returns), then answers with the init parameters.
     */
    @Override
    public void sqSDKInit(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInit activity=" + activity + " callback=" + callback);
        Context context = activity.getApplicationContext();
        RiverSDKApplicationProxy.attach(activity);
        new InitSdkParamsTask(context, this).start();
        new NetReqEncryptedInitTask(context).start();
        new TcaInitTask(context).start();
        new HttpsIpDirectTestTask(context).start();
        new PlayGamesAuthTask(activity, this).start();
        facebookInit(context);
        signInInit(context);
        initSDKLocale(context);
        RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(RiverSDKApplicationProxy.SDK_INIT);
        handleInit(context, SDKInformation.getInstance().getConfigBundle(), callback);
        // the web part of OtherInitTask: web-resource list, preload and the web screen's cache
        initWebInterceptor(context, "global", GlobalWebViewInterceptor.class);
        registerShareHandlers();
    }

    /**
     * A share handler for each social type whose social route is in this build (Facebook's is the
     * manager's own); VK takes its app id from the configuration.
     */
    private void registerShareHandlers() {
        PlatformInfo.setAppId(PlatformInfo.Platform.VK, SDKInformation.getInstance().getMetaData().getStringData("VK_APP_ID"));
        EnumMap<SocialType, SocialShareHandler> shareHandlers = new EnumMap<>(SocialType.class);
        shareHandlers.put(SocialType.TWITTER_TYPE, new PlatformShareHandler(PlatformInfo.Platform.TWITTER));
        shareHandlers.put(SocialType.VK_TYPE, new PlatformShareHandler(PlatformInfo.Platform.VK));
        SocialShareManager.getInstance().registerHandlers(shareHandlers, new EnumMap<SocialType, AwardShareHandler>(SocialType.class));
    }

    /**
     * Google sign-in takes the settings' new server client id unless it is empty or "-1", else the
     * game's web OAuth id; Twitter takes its consumer key and secret and starts with them.
     */
    private void signInInit(Context context) {
        String googleClientId = SDKInformation.getInstance().getRiverSDKSettings(context).getGoogleNewServerClientId();
        if (StringUtils.isEmpty(googleClientId) || "-1".equals(googleClientId)) {
            googleClientId = ResourceUtils.getString(context, "game_services_web_oauth_id");
        }
        PlatformInfo.configureGoogle(googleClientId);
        TwitterConfig twitter = SDKInformation.getInstance().getTwitterConfig(context);
        PlatformInfo.configureTwitter(twitter.getConsumerKey(), twitter.getConsumerSecret());
        new AuthAction().setPlatform(PlatformInfo.Platform.TWITTER).start(context);
    }

    @Override
    public void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback) {
        super.sqSDKSetAdChannelDataCallback(activity, callback);
        SDKCallbackInstance.getInstance().register(SDKCallbackInstance.SDKCallbackType.AD_CHANNEL, callback);
    }

    @Override
    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        super.sqSDKSetSwitchAccountCallback(callback);
        SDKCallbackInstance.getInstance().register(SDKCallbackInstance.SDKCallbackType.SWITCH_ACCOUNT, callback);
    }

    /**
     * Asks server 7 for the game's floating buttons; the answer's data list goes to the game as
     * "list" (a JSON array). A failure answers code 0 with "msg" and an empty list.
     */
    @Override
    public void sqSDKGetButtonList(Activity activity, final SDKCallback callback) {
        super.sqSDKGetButtonList(activity, callback);
        RequestSender.send(activity, UrlPaths.INSTANCE.getGameButtonListUrl(), new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject data) {
                Object list = data == null ? null : data.opt("list");
                Map<String, String> map = new HashMap<>();
                map.put("list", list == null ? new JSONArray().toString() : list.toString());
                callback.onResult(1, map);
            }

            @Override
            public void onError(int code, String msg) {
                onFailure(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                Map<String, String> map = new HashMap<>();
                map.put("msg", msg);
                map.put("list", new JSONArray().toString());
                callback.onResult(0, map);
            }
        });
    }

    @Override
    public void sqSDKReportServerCode(Activity activity, String serverCode, String roleId, String roleName) {
        LogHelper.d(TAG, "sqSDKReportServerCode activity=" + activity + " serverCode=" + serverCode + " roleId=" + roleId + " roleName=" + roleName);
        enterServer(activity, new RoleData(serverCode, roleId, roleName, "", "", "", ""));
    }

    @Override
    public void sqSDKReportServerCode(Activity activity, Bundle paramsBundle) {
        super.sqSDKReportServerCode(activity, paramsBundle);
        enterServer(activity, convertRoleData(paramsBundle));
    }

    /**
     * The role entering a server becomes the current role, is posted as the ENTER_SERVER event,
     * tracked, and reported to the account server (add_server).
     */
    private void enterServer(Activity activity, RoleData role) {
        UserInformation.getInstance().setRole(role.getServerId(), role.getRoleId(), role.getRoleName(), role.getRoleLevel());
        EventBus.instance.post(new Event("ENTER_SERVER", role));
        RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(RiverSDKApplicationProxy.SDK_ENTER_SERVER);
        RiverDataMonitor.getInstance().trackAddServer(role);
        RequestSender.send(activity, UrlPaths.INSTANCE.getAddServerUrl(), roleParams(role), new ReportCallback("add_server"));
    }

    /**
     * A new role: tracked and reported to the account server (create_character).
     */
    @Override
    public void sqSDKReportCreateCharacterCode(Activity activity, String serverId, String roleId, String roleName) {
        super.sqSDKReportCreateCharacterCode(activity, serverId, roleId, roleName);
        RoleData role = new RoleData(serverId, roleId, roleName, "", "", "", "");
        RiverDataMonitor.getInstance().trackCreateCharacter(role);
        RequestSender.send(activity, UrlPaths.INSTANCE.getCreateCharacterUrl(), roleParams(role), new ReportCallback("create_character"));
    }

    /**
     * A role report's fields: the signed-in user and the role.
     */
    private static Map<String, String> roleParams(RoleData role) {
        Map<String, String> params = new HashMap<>();
        params.put("login_account", UserInformation.getInstance().getLoginAccount());
        params.put("uid", UserInformation.getInstance().getUserId());
        params.put("serverId", role.getServerId());
        params.put("roleId", role.getRoleId());
        params.put("roleName", role.getRoleName());
        params.put("roleLevel", role.getRoleLevel());
        params.put("vipLevel", role.getVipLevel());
        params.put("diamonds", role.getDiamonds());
        params.put("castleLevel", role.getCastleLevel());
        return params;
    }

    /**
     * A report's answer is only logged: the game gets no result.
     */
    private static class ReportCallback implements ResponseCallback<JSONObject> {
        private final String report;

        ReportCallback(String report) {
            this.report = report;
        }

        @Override
        public void onSuccess(int code, JSONObject data) {
            LogHelper.i(TAG, report + " reported: " + data);
        }

        @Override
        public void onError(int code, String msg) {
            LogHelper.w(TAG, report + " refused: " + code + " " + msg);
        }

        @Override
        public void onFailure(int code, String msg) {
            LogHelper.w(TAG, report + " not sent: " + code + " " + msg);
        }
    }

    /**
     * The login result goes to the game through the LOGIN callback; a login that signs in another
     * user than the one signed in goes to the switch-account callback when the game set one. A
     * refused auto login opens the login screen, which answers the LOGIN callback.
     */
    @Override
    public void sqSDKAutoLogin(final Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKAutoLogin activity=" + activity + " callback=" + callback);
        final SDKCallback loginCallback = wrapLoginSDKCallback(activity, callback);
        SDKCallbackInstance.getInstance().register(SDKCallbackInstance.SDKCallbackType.LOGIN, loginCallback);
        final String signedIn = UserInformation.getInstance().getLoginStatus() ? UserInformation.getInstance().getUserId() : null;
        loginManager.doAutoLogin(activity, new ResponseCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> data) {
                SDKCallback target = loginCallback;
                SDKCallback switchAccount = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH_ACCOUNT);
                if (signedIn != null && !signedIn.equals(data.get("userId")) && switchAccount != null) {
                    target = switchAccount;
                }
                target.onResult(1, new HashMap<>(data));
            }

            @Override
            public void onError(int code, String msg) {
                loginManager.handleAutoLoginFailed(activity, code, msg == null ? "" : msg, loginCallback);
            }

            @Override
            public void onFailure(int code, String msg) {
                onError(code, msg);
            }
        });
    }

    /**
     * The user centre page, signed with the session: only for a logged-in user; otherwise the
     * user is asked to log in and nothing opens.
     */
    @Override
    public void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentUserCenterView activity=" + activity + " callback=" + callback);
        if (!UserInformation.getInstance().getLoginStatus()) {
            ToastUtil.toastByResName(activity, "r1_toast_login_info");
            return;
        }
        String tag = SDKCallbackInstance.getInstance().addCallback("userCenter", callback);
        WebNavigator.INSTANCE.openWebView(activity, WebViewUtil.WebType.ACCOUNT, null, tag);
    }

    /**
     * The FAQ page: behind the signed direct login for a logged-in user, else with the public
     * parameters alone.
     */
    @Override
    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentFAQView activity=" + activity + " callback=" + callback);
        String tag = SDKCallbackInstance.getInstance().addCallback("faq", callback);
        if (UserInformation.getInstance().getLoginStatus()) {
            WebNavigator.INSTANCE.openWebView(activity, WebViewUtil.WebType.FAQ, null, tag);
        } else {
            String url = WebNavigator.INSTANCE.buildFaqUrlWithoutLogin(activity, WebViewUtil.WebType.FAQ, null);
            WebNavigator.INSTANCE.openWebViewUrl(activity, url, callbackExtras(tag));
        }
    }

    @Override
    public void sqSDKOpenLink(Activity activity, String url, ShowViewCallback callback) {
        sqSDKOpenLink(activity, url, null, callback);
    }

    /**
     * A web link (http or https) in the SDK's web screen, with the extra parameters and the public
     * ones; for a logged-in user behind the signed direct login. Another link opens nothing.
     */
    @Override
    public void sqSDKOpenLink(Activity activity, String url, Bundle ext, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKOpenLink activity=" + activity + " url=" + url + " ext=" + ext + " callback=" + callback);
        if (!UrlChecker.isValidUrl(url)) {
            LogHelper.w(TAG, "sqSDKOpenLink: not a web link: " + url);
            return;
        }
        String link = ext == null ? url : WebNavigator.INSTANCE.appendParams(url, ext);
        String tag = SDKCallbackInstance.getInstance().addCallback("link", callback);
        String page = UserInformation.getInstance().getLoginStatus()
                ? WebNavigator.INSTANCE.buildDirLoginUrlWithPublicParams(link)
                : WebNavigator.INSTANCE.appendPublicParams(link);
        WebNavigator.INSTANCE.openWebViewUrl(activity, page, callbackExtras(tag));
    }

    private static Bundle callbackExtras(String tag) {
        Bundle extras = new Bundle();
        extras.putString("WEBVIEW_CALLBACK_TAG", tag);
        return extras;
    }
}
