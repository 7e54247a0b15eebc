/*
 * Wraps one AuthAction provider for Play Games sign-in and turns its four-way listener (cancel,
 * error, failure, success) into the two-method AuthCallback. init configures the provider from the
 * web OAuth id resource. Both sign-in methods then go through setAuthListener followed by
 * authorize on that same provider, each installing its own listener before the request starts.
 * Cancellation is reported as code 0 and every other failure passes its own code through.
 */
package com.lanrato.riversdk.pgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.auth.AuthAction;
import com.lanrato.riversdk.r1.listener.AuthListener;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.util.StringUtils;

import java.util.Map;

public class PgsAuthHandler {

    public static final String TAG = "PGSAuthHandler";
    /**
     * Stays null until init finds a non-empty web OAuth id.
     */
    private AuthAction authProvider = null;


    /**
     * Requires the game_services_web_oauth_id string resource. When it is empty the method logs
     * and returns with authProvider still null, and the sign-in methods below dereference
     * authProvider, so init must succeed before any of them is called.
     */
    public void init(Context context, PlatformInfo.Platform platform) {
        String webOauthId = ResourceUtils.getString(context, "game_services_web_oauth_id");
        if (StringUtils.isEmpty(webOauthId)) {
            LogHelper.e(TAG,"webOauthId is null");
            return;
        }

        authProvider = new AuthAction();
        // The id is stored on PlatformInfo and the platform is set before authProvider.init runs.
        PlatformInfo.setWebOauthId(webOauthId);
        authProvider.setPlatform(platform);
        authProvider.init(context);
    }



    /**
     * Authorizes through the provider's no-request-code path with no bundle. Error and failure
     * codes are forwarded as they are, cancel becomes 0, and with a null callback every outcome is
     * dropped.
     */
    public void signInWithGoogle(final Activity activity, final AuthCallback<Bundle> callback) {
        authWithExtra(activity, PlatformInfo.Platform.GOOGLE_PLAY_GAME, null, new AuthListener<Bundle>() {
            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onFailed(0);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, String> extra) {
                if (callback != null) {
                    callback.onFailed(errorCode);
                }
            }

            @Override
            public void onFailure(int failureCode, String resultMsg) {
                if (callback != null) {
                    callback.onFailed(failureCode);
                }
            }

            @Override
            public void onSuccess(Bundle authInfo) {
                if (callback != null) {
                    callback.onSuccess(authInfo);
                }
            }
        });
    }


    /**
     * Same outcome mapping as signInWithGoogle, but uses the request-code path with code 2 and an
     * empty bundle, and logs each non-success outcome.
     */
    public void requestPgsAuth(final Activity activity, final AuthCallback<Bundle> callback) {
        Bundle bundle = new Bundle();
        requestAuthWithType(activity,
                2,
                bundle,
                new AuthListener<Bundle>() {
                    @Override
                    public void onCancel() {
                        if (callback != null) {
                            callback.onFailed(0);
                        }
                        LogHelper.i(TAG,"requestAuthPGSApi:onCancel");
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg, Map<String, String> extra) {
                        if (callback != null) {
                            callback.onFailed(errorCode);
                        }
                        LogHelper.e(TAG,"requestAuthPGSApi:onError" + errorCode + ",msg:" + errorMsg);
                    }

                    @Override
                    public void onFailure(int failureCode, String resultMsg) {
                        if (callback != null) {
                            callback.onFailed(failureCode);
                        }
                        LogHelper.e(TAG, "requestAuthPGSApi:onFailure" + failureCode + ",msg:" + resultMsg);
                    }

                    @Override
                    public void onSuccess(Bundle authInfo) {
                        if (callback != null) {
                            callback.onSuccess(authInfo);
                        }
                    }
                });
    }

    protected void requestAuthWithType(Activity activity, int requestCode, Bundle bundle, AuthListener<Bundle> listener) {
        authWithType(activity, PlatformInfo.Platform.GOOGLE_PLAY_GAME, requestCode, bundle, listener);
    }

    /**
     * setAuthListener returns the provider, so the listener is attached before authorize starts
     * the request.
     */
    protected void authWithExtra(Activity activity, PlatformInfo.Platform channel, Bundle bundle, AuthListener<Bundle> listener) {
        authProvider.setAuthListener(listener).authorize(activity, bundle);
    }

    public void authWithType(Activity activity, PlatformInfo.Platform channel, int requestCode, Bundle bundle, AuthListener<Bundle> listener) {
        authProvider.setAuthListener(listener).authorize(activity, requestCode, bundle);
    }


    /**
     * onFailed receives the provider's error or failure code, or 0 for a cancelled sign-in.
     */
    public interface AuthCallback<T> {
        void onSuccess(T result);
        void onFailed(int code);

    }
}
