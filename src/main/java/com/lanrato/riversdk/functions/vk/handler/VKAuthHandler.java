/*
 * Connects the generic AuthHandler contract to one VKSdkWrapper. initConfig must run first to set
 * up the wrapper with the platform app id. authWithExtras then turns a request type into a login
 * or a logout, and onActivityResult passes activity results to the same wrapper. A successful
 * login reaches the caller as a Bundle holding the access token and the user id.
 */
package com.lanrato.riversdk.functions.vk.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.JsonUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.vkwrapper.VKSdkWrapper;
import com.lanrato.riversdk.vklistener.LoginListener;
import com.lanrato.riversdk.vkmodel.LoginToken;
import com.lanrato.riversdk.callback.listener.ResultListener;

public class VKAuthHandler extends AuthHandler {

    private static final String TAG = "VKAuthHandler";

    /**
     * One wrapper instance serves every method, so setup, login, activity results and release all
     * act on the same object.
     */
    private final VKSdkWrapper loginHelper = new VKSdkWrapper();


    @Override
    public void init(Context context) {

    }

    @Override
    public void initConfig(Context context, PlatformInfo.PlatformConfig config, ResultListener<Integer> resultListener) {
        LogHelper.i(TAG, "init config = " + JsonUtils.toJson(config));
        // With a null config nothing is set up and the listener is never called, neither onSuccess
        // nor onFailure.
        if (config != null) {
            loginHelper.init(context, config.getAppId());
            if (resultListener != null) {
                resultListener.onSuccess(1);
            }
        }
    }

    @Override
    public void auth(Activity activity, PlatformInfo.PlatformConfig config, int requestType, ResultListener<Bundle> resultListener) {
        authWithExtras(activity, config, requestType, new Bundle(), resultListener);
    }

    @Override
    public void authWithExtras(Activity activity, PlatformInfo.PlatformConfig config, int requestType, Bundle bundle, ResultListener<Bundle> resultListener) {
        LogHelper.d(TAG, "auth type = " + requestType + " config = " + JsonUtils.toJson(config));

        // A null listener cancels the whole request, logout included, even though logout never
        // reports through it.
        if (resultListener == null) {
            return;
        }

        // 0 logs in, 1 logs out
        switch (requestType) {
            case 0:
                login(activity, resultListener);
                break;
            // Logout sends nothing to the listener, and any request type other than 0 or 1 falls
            // through and does nothing.
            case 1:
                loginHelper.logout();
                break;
        }
    }

    private void login(Activity activity, final ResultListener<Bundle> resultListener) {
        loginHelper.login(activity, new LoginListener<LoginToken>() {
            @Override
            public void onFailed(int errorCode, String message) {
                // The wrapper's error code and message go to the caller unchanged.
                resultListener.onFailure(errorCode, message);
            }

            @Override
            public void onSuccess(LoginToken data) {
                Bundle resultBundle = new Bundle();
                // Callers read the result under the keys accessToken and userId.
                resultBundle.putString("accessToken", data.getAccessToken());
                resultBundle.putString("userId", data.getUserId());
                resultListener.onSuccess(resultBundle);
            }
        });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every result is passed on, with no filter on request code.
        loginHelper.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void release(Context context) {
        loginHelper.release();
    }

    @Override
    public String getName() {
        return TAG;
    }
}
