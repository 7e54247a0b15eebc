package com.lanrato.riversdk.core.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.r1.listener.AuthListener;

import java.util.Map;

/**
 * Base of a sign-in platform's handler (route target of /<platform>/auth). The auth dispatcher
 * calls init, auth, onActivityResult and dispose; they lead to the calls a platform's handler
 * overrides: initAuth, login / loginWithType or authorize (an auth type, 2 = sign in for Play
 * Games, 0 = log in and 1 = log out for VK), refreshToken, release.
 */
public abstract class AuthHandler implements ComponentHandler {

    public String getName() {
        return getClass().getSimpleName();
    }

    public void init(Context context) {
    }

    /**
     * The init result (an Integer) reaches the dispatcher's listener as a failure, an error, a
     * cancel or a success with an empty Bundle.
     */
    public void init(Context context, PlatformInfo.PlatformConfig config, final AuthListener<Bundle> listener) {
        init(context);
        initAuth(context, config, listener == null ? null : new AuthListener<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                listener.onSuccess(new Bundle());
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.onFailure(code, msg);
            }

            @Override
            public void onError(int code, String msg, Map<String, String> params) {
                listener.onError(code, msg, params);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }

    public void initAuth(Context context, PlatformInfo.PlatformConfig config, AuthListener<Integer> listener) {
    }

    public void auth(Activity activity, PlatformInfo.PlatformConfig config, int authType, Bundle bundle, AuthListener<Bundle> listener) {
        loginWithType(activity, config, authType, bundle == null ? new Bundle() : bundle, listener);
    }

    /**
     * Without an auth type, type 0.
     */
    public void auth(Activity activity, PlatformInfo.PlatformConfig config, Bundle bundle, AuthListener<Bundle> listener) {
        auth(activity, config, 0, bundle, listener);
    }

    public void login(Activity activity, PlatformInfo.PlatformConfig config, int authType, AuthListener<Bundle> listener) {
        loginWithType(activity, config, authType, new Bundle(), listener);
    }

    public void loginWithType(Activity activity, PlatformInfo.PlatformConfig config, int authType, Bundle bundle, AuthListener<Bundle> listener) {
        authorize(activity, config, authType, bundle, listener);
    }

    public void authorize(Activity activity, PlatformInfo.PlatformConfig config, int authType, AuthListener<Bundle> listener) {
        authorize(activity, config, authType, new Bundle(), listener);
    }

    public void authorize(Activity activity, PlatformInfo.PlatformConfig config, int authType, Bundle bundle, AuthListener<Bundle> listener) {
    }

    public void refreshToken(Activity activity, PlatformInfo.PlatformConfig config, Bundle bundle, AuthListener<Bundle> listener) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void dispose(Context context) {
        release(context);
    }

    public void release(Context context) {
    }
}
