/*
 * Holds one sign-in's platform and result listener, and hands every other call to the shared
 * RiverAuthHandler with itself as an argument. The handler can then read the platform and callback
 * back through the getters. The setters return this, so a caller can chain them before start or
 * init. start adds nothing beyond init. The three authorize overloads pass the activity together
 * with a bundle, an auth type, or both.
 */
package com.lanrato.riversdk.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.r1.listener.AuthListener;

/**
 * One sign-in with one platform, carried out by the RiverAuthHandler and the platform's handler.
 */
public class AuthAction {
    private PlatformInfo.Platform platform;
    private AuthListener<Bundle> callback;

    public AuthAction setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public AuthAction setAuthListener(AuthListener<Bundle> listener) {
        this.callback = listener;
        return this;
    }

    public AuthListener<Bundle> getCallback() {
        return callback;
    }

    public void init(Context context) {
        // The handler gets this whole action rather than its fields, so any fields set after init
        // are still seen on later calls.
        RiverAuthHandler.getInstance().init(context, this);
    }

    public void start(Context context) {
        init(context);
    }

    public void authorize(Activity activity, Bundle bundle) {
        // The bundle-only form passes no auth type, so the handler chooses its own default.
        RiverAuthHandler.getInstance().auth(activity, bundle, this);
    }

    public void authorize(Activity activity, int authType, Bundle bundle) {
        RiverAuthHandler.getInstance().auth(activity, authType, bundle, this);
    }

    public void authorize(Activity activity, int authType) {
        RiverAuthHandler.getInstance().auth(activity, authType, this);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Activity results are routed with this action attached, so the handler can match the
        // result to the sign-in that started it.
        RiverAuthHandler.getInstance().onActivityResult(activity, requestCode, resultCode, data, this);
    }

    public void release(Context context) {
        // Passes this action to the handler's dispose; no field here is cleared, so the same
        // object can still be inspected afterwards.
        RiverAuthHandler.getInstance().dispose(context, this);
    }
}
