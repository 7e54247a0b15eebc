/*
 * Holds Play Games sign-in state for the session and drives sign-in. getPgsId checks a persisted
 * failure counter and asks PgsAuthHandler for a player id and server auth token. For a player with
 * no recorded first-login uid, it then asks the account server whether that player is bound.
 * initAuthHandler must run before getPgsId or requestSignIn, because authHandler starts null. The
 * fail counter and per-player bind flags are kept in a preferences file, while the other flags and
 * the profile live in memory. Every branch of authorizeWithCallback and checkFirstLoginBind,
 * including skips and failures, invokes the non-null CompletionCallback so the caller's flow can
 * continue.
 */
package com.lanrato.riversdk.pgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.config.ConfigReader;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.callback.ResponseCallback;
import com.lanrato.riversdk.utils.SharedPrefsUtils;
import com.lanrato.riversdk.util.StringUtils;
import com.lanrato.riversdk.urls.UrlPaths;
import com.lanrato.riversdk.webresource.RequestSender;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Map;

import org.json.JSONObject;

public class PgsManager {
    public static final String TAG = "PGSManager";

    public static final String SP_STORAGE_NAME = "RIVERSDK_PGS_STORAGE";

    public static final String KEY_SERVER_AUTH_TOKEN = "SERVER_AUTH_TOKEN";
    public static final String KEY_PLAYER_ID = "PLAYER_ID";

    /**
     * Only this auth failure code counts as a denial and increments the persisted fail counter.
     */
    public static final int PGS_DENY_CODE = 140003;

    private static final String KEY_SIGN_IN_FAIL_COUNT = "PGS_SIGNIN_FAIL_COUNT";
    private static final int DEFAULT_MAX_FAIL_COUNT = 3;

    /**
     * Filled from the auth result bundle in authorizeWithCallback and sent with the bind-status
     * request.
     */
    protected String playerId;
    protected String serverAuthToken;

    private PgsAuthHandler authHandler = null;

    /**
     * Set to true only when the server reports this player as bound.
     */
    private boolean pgsLoggedIn = false;
    private boolean pgsBound = false;
    private boolean pgsLoginFailed = false;

    private JSONObject userProfile = null;

    public interface CompletionCallback {
        void onCompleted();
    }

    public void initAuthHandler(Activity activity, PgsAuthHandler handler) {
        authHandler = handler;
        handler.init(activity, PlatformInfo.Platform.GOOGLE_PLAY_GAME);
    }


    public static boolean hasHpeExperience(Context context) {
        return context.getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
    }

    /**
     * True when the SDK country is "RU" in any case, or the language's main part is "ru"; e.g.
     * country "DE" with language "ru_RU" still returns true.
     */
    public static boolean isRussiaRegion() {
        String country = SDKInformation.getInstance().getDefaultCountry();
        String language = SDKInformation.getInstance().getDefaultLanguage();
        boolean isRussia = "RU".equalsIgnoreCase(country) || isRussianLanguage(language);

        LogHelper.i(TAG, "isRussiaRegion country=" + country + ", language=" + language);

        return isRussia;
    }

    /**
     * 是否有俄语语言
     *
     * @param language : ru_RU,ru-RU
     */
    private static boolean isRussianLanguage(String language) {

        if (StringUtils.isEmpty(language)) {
            return false;
        }

        // Underscores become hyphens so "ru_RU" and "ru-RU" split the same way. The part before
        // the first hyphen is compared without case: "RU-by" gives "RU" and returns true, "rus"
        // stays whole and returns false, and "-ru" (hyphen at index 0) stays whole and returns
        // false.
        String newLang = language.replace('_', '-');

        String mainLang = null;

        int index = newLang.indexOf('-');

        if (index > 0) {
            mainLang = newLang.substring(0, index);
        } else {
            mainLang = newLang;
        }

        return "ru".equalsIgnoreCase(mainLang);
    }


    /**
     * Clears the session login flags and the profile, but leaves pgsBound, playerId,
     * serverAuthToken and every persisted value as they are.
     */
    public void reset() {
        pgsLoggedIn = false;
        userProfile = null;
        pgsLoginFailed = false;
    }


    public String getPlayerId() {
        return playerId;
    }


    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }


    /**
     * Keeps the in-memory flag and persists it with the player id as key, so refreshPgsBound can
     * restore it later.
     */
    public void savePgsBindStatus(Context activity, String pgsId, boolean hasPGSBind) {
        pgsBound = hasPGSBind;
        savePgsFlag(activity, pgsId, hasPGSBind);
    }


    /**
     * Reads the stored count (0 when absent), adds one, writes it back and returns the new value,
     * e.g. 2 becomes 3.
     */
    public int increaseSignInFailCount(Context context) {
        int failCount = getFailCount(context);
        failCount++;
        SharedPrefsUtils.putValue(context, SP_STORAGE_NAME, KEY_SIGN_IN_FAIL_COUNT, failCount);
        return failCount;
    }


    public boolean isGooglePlayPlatform() {
        return SDKInformation.getInstance().getPlatform() == PlatformInfo.Platform.GOOGLEPLAY;
    }

    public boolean isPgsLoggedIn() {
        return pgsLoggedIn;
    }

    public boolean isPgsLoginFailed() {
        return pgsLoginFailed;
    }


    public boolean hasGoogleAppId() {
        String googleAppId = SDKInformation.getInstance().getMetaData().getStringData("com.google.android.gms.games.APP_ID");
        return StringUtils.isNotEmpty(googleAppId);
    }

    public void setPgsLoggedIn(boolean hasPGSLogin) {
        pgsLoggedIn = hasPGSLogin;
    }

    public void setPgsLoginFailed(Boolean pgsLoginFail) {
        pgsLoginFailed = pgsLoginFail;
    }


    public void setUserProfile(JSONObject jsonObject) {
        userProfile = jsonObject;
    }

    /**
     * An empty, non-numeric, zero or negative config value falls back to 3; e.g. "5" gives 5,
     * while "0" and "abc" give 3.
     */
    public int getMaxFailCount(Context context) {
        String failCount = ConfigReader.Companion.getString(context, "RIVERSDK_PGS_SIGNIN_MAX_FAIL_COUNT", "");
        if (StringUtils.isEmpty(failCount)) {
            return DEFAULT_MAX_FAIL_COUNT;
        }
        try {
            int count = Integer.parseInt(failCount);
            if (count > 0) {
                return count;
            }
            return DEFAULT_MAX_FAIL_COUNT;
        } catch (Exception e) {
            return DEFAULT_MAX_FAIL_COUNT;
        }
    }

    public int getFailCount(Context context) {
        return SharedPrefsUtils.getValue(context, SP_STORAGE_NAME, KEY_SIGN_IN_FAIL_COUNT, 0);
    }

    /**
     * 判断是否允许登录
     */
    public boolean shouldSkipSignIn(Context context) {
        // With the default maximum of 3, counts 0 to 2 allow sign-in and 3 or more skip it. The
        // count grows only on denial and is reset after any non-null auth result.
        int failCount = getFailCount(context);
        int maxFailCount = getMaxFailCount(context);
        boolean skip = failCount >= maxFailCount;
        if (skip) {
            LogHelper.e(TAG, "shouldSkipSignIn=true, failCount=" + failCount + ", maxFailCount=" + maxFailCount);
        }
        return skip;
    }

    /**
     * The key is whatever string the caller passes; savePgsBindStatus uses the player id.
     */
    public void savePgsFlag(Context context, String key, boolean flag) {
        SharedPrefsUtils.putValue(context, SP_STORAGE_NAME, key, flag);
    }


    public boolean getPgsFlag(Context context, String playerId, boolean defValue) {
        return SharedPrefsUtils.getValue(context, SP_STORAGE_NAME, playerId, defValue);
    }

    // 刷新pgsBound并返回
    public boolean refreshPgsBound(Context context, String pgsId) {
        // Returns false when nothing is stored for this id, and overwrites the in-memory flag
        // either way.
        this.pgsBound = getPgsFlag(context, pgsId, false);
        return pgsBound;
    }


    public boolean hasWebOauthId(Context context) {
        String webOauthId = ResourceUtils.getString(context, "game_services_web_oauth_id");
        return StringUtils.isNotEmpty(webOauthId);
    }


    public JSONObject getUserProfile() {
        return userProfile;
    }


    /**
     * A null context returns false before GoogleApiAvailability is called; any status other than
     * SUCCESS, such as an update being required, also counts as unavailable.
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        boolean available = false;
        if (context == null) {
            LogHelper.e(TAG, "google play services is not available, context is null");
            return false;
        }

        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context.getApplicationContext());

        available = (result == ConnectionResult.SUCCESS);
        return available;
    }

    public void resetFailCount(Context context) {
        SharedPrefsUtils.putValue(context, SP_STORAGE_NAME, KEY_SIGN_IN_FAIL_COUNT, 0);
    }


    /**
     * 获取用户的PGSId
     */
    public void getPgsId(final Activity activity, final CompletionCallback callback) {
        LogHelper.i(TAG, "run on thread-getPGSId");
        authorizeWithCallback(activity, callback);
    }

    /**
     * Authorize user's access.
     */
    protected void authorizeWithCallback(final Activity activity, final CompletionCallback callback) {
        // A skip still completes the callback, so the caller continues without an auth attempt.
        if (shouldSkipSignIn(activity)) {
            if (callback != null) {
                callback.onCompleted();
            }
            return;
        }

        authHandler.requestPgsAuth(activity, new PgsAuthHandler.AuthCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle params) {
                // With null params, the callback completes but the fail-count reset does not run.
                if (params == null) {
                    LogHelper.e(TAG, "fetchPGSId params is null");
                    if (callback != null) {
                        callback.onCompleted();
                    }
                    return;
                }

                // getString returns null for a missing key, which sends the flow to the else
                // branch below.
                playerId = params.getString(KEY_PLAYER_ID);
                serverAuthToken = params.getString(KEY_SERVER_AUTH_TOKEN);
                LogHelper.i(TAG, "fetchPGSIdAuth onSuccess playerId=" + playerId + ",mServerAuthToken:" + serverAuthToken);
                // The bind check, which completes the callback, runs only when both values are
                // non-empty. Otherwise the callback is completed here.
                if (StringUtils.isNotEmpty(playerId) && StringUtils.isNotEmpty(serverAuthToken)) {
                    //验证是否绑定
                    PgsManager.this.checkFirstLoginBind(activity, callback);
                } else if (callback != null) {
                    callback.onCompleted();
                }
                // Runs right after checkFirstLoginBind starts, not after its server reply, and
                // also runs when the player id or token is empty.
                resetFailCount(activity);
            }

            @Override
            public void onFailed(int code) {
                // Other codes, including 0 for a cancel, leave the counter unchanged; e.g. two
                // denials and one cancel leave the count at 2.
                if (code == PGS_DENY_CODE) {
                    int failCount = increaseSignInFailCount(activity);
                    LogHelper.e(TAG, "fetchPGSIdAuth deny authorization, failCount=" + failCount);
                } else {
                    LogHelper.e(TAG, "fetchPGSIdAuth onFailed, code=" + code);
                }
                if (callback != null) {
                    callback.onCompleted();
                }
            }
        });
    }


    /**
     * 确定帐号是否绑定PGS
     */
    private void checkFirstLoginBind(final Activity activity, final CompletionCallback callback) {
        // A non-empty first-login uid ends the check without a server request and leaves
        // pgsLoggedIn and pgsBound unchanged.
        String uid = UserInformation.getInstance().getFirstLoginUid();
        LogHelper.i(TAG, "第一次登录的Uid:" + uid);

        if (!StringUtils.isEmpty(uid)) {
            if (callback != null) {
                callback.onCompleted();
            }
            return;
        }

        // Only the player id and token carry values; the user id, auth code and id token are empty
        // strings and bindUniqueId is sent as "0".
        requestBindStatus(activity, "", "", "", false, playerId, serverAuthToken, new ResponseCallback<Map<String, String>>() {
            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.e(TAG, "run on thread-requestBindStatus onFailure,statusCode:" + statusCode + ",errorMsg:" + errorMsg);

                if (callback != null) {
                    callback.onCompleted();
                }
                // The failure flag is set after onCompleted returns, so a callback that reads
                // isPgsLoginFailed still sees the earlier value.
                setPgsLoginFailed(Boolean.TRUE);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogHelper.e(TAG, "run on thread-requestBindStatus onFailure,statusCode:" + errorCode + ",errorMsg:" + errorMsg);
                if (callback != null) {
                    callback.onCompleted();
                }
                setPgsLoginFailed(Boolean.TRUE);
            }

            @Override
            public void onSuccess(int statusCode, Map<String, String> headers) {
                LogHelper.i(TAG, "run on thread-requestBindStatus onSuccess:");
                // The callback runs after the bind and login flags are updated, so isPgsLoggedIn
                // read inside onCompleted returns the new value.
                String isBindPgs = headers.get("IS_BIND_PGS");
                // Any value other than "1", including an absent key, leaves both flags unchanged.
                if ("1".equals(isBindPgs)) {
                    PgsManager.this.savePgsBindStatus(activity, playerId, true);
                    setPgsLoggedIn(true);
                }
                if (callback != null) {
                    callback.onCompleted();
                }
            }
        });
    }


    /**
     * the Google auth method. Authorize user's access,Base on result callback.
     */
    protected void requestSignIn(Activity activity, PgsAuthHandler.AuthCallback<Bundle> listener) {
        // The result goes straight to the listener; none of this class's fields or stored values
        // change.
        authHandler.signInWithGoogle(activity, listener);
    }

    public void requestPgsLogin(Activity activity, String userId, String authCode, String idToken, boolean bindUniqueId, String playerId, String serverAuthToken, ResponseCallback<Map<String, String>> listener) {
    }

    /**
     * Asks the account server whether the player is bound to an account; the answer's data comes
     * as a map (IS_BIND_PGS "1" when bound).
     */
    public void requestBindStatus(Activity activity, String userId, String authCode, String idToken, boolean bindUniqueId, String playerId, String serverAuthToken, final ResponseCallback<Map<String, String>> listener) {
        Map<String, String> params = new java.util.HashMap<>();
        params.put("userId", userId);
        params.put("authCode", authCode);
        params.put("idToken", idToken);
        params.put("bindUniqueId", bindUniqueId ? "1" : "0");
        params.put("playerId", playerId);
        params.put("serverAuthToken", serverAuthToken);
        RequestSender.send(activity, UrlPaths.INSTANCE.getPgsBindUrl(), params, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject data) {
                // Each top-level key of the JSON data is copied in its string form, so numbers
                // become text, e.g. {"IS_BIND_PGS":1} gives "1". Null data yields an empty map,
                // never null, so callers can call get on it without a null check.
                Map<String, String> map = new java.util.HashMap<>();
                if (data != null) {
                    java.util.Iterator<String> keys = data.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        map.put(key, data.optString(key));
                    }
                }
                listener.onSuccess(code, map);
            }

            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.onFailure(code, msg);
            }
        });
    }

}
