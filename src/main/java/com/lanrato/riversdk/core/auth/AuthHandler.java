package com.lanrato.riversdk.core.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.r1.listener.AuthListener;

/**
 * Base of a sign-in platform's handler (route target of /<platform>/auth), as the auth
 * dispatcher calls it.
 */
public abstract class AuthHandler implements ComponentHandler {

    public void init(Context context, PlatformInfo.PlatformConfig config, AuthListener<Bundle> listener) {
    }

    public void auth(Activity activity, PlatformInfo.PlatformConfig config, int authType, Bundle bundle, AuthListener<Bundle> listener) {
        auth(activity, config, bundle, listener);
    }

    public abstract void auth(Activity activity, PlatformInfo.PlatformConfig config, Bundle bundle, AuthListener<Bundle> listener);

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void dispose(Context context) {
    }
}
