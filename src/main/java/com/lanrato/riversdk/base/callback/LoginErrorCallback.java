package com.lanrato.riversdk.base.callback;

import android.app.Activity;

/**
 * A login callback that also hears of each refused login on the login screen.
 */
public interface LoginErrorCallback {
    void onLoginError(Activity activity, int code, String msg);
}
