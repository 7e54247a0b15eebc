package com.lanrato.riversdk.core.firebase.api;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.listener.TokenCallback;

/**
 * The SDK's access to Firebase messaging and consent. No Firebase library is linked into this
 * build, so a token request fails and consent is only remembered.
 */
public class FirebaseWrapper {
    private static final FirebaseWrapper INSTANCE = new FirebaseWrapper();
    private String consentMode = "";

    public static FirebaseWrapper getInstance() {
        return INSTANCE;
    }

    public void getInstanceId(Activity activity, TokenCallback<String> callback) {
        callback.onFailed(0, "firebase messaging is not available");
    }

    public void setFirebaseConsentMode(Context context, String dmaStatus) {
        this.consentMode = dmaStatus == null ? "" : dmaStatus;
    }

    public String getConsentMode() {
        return consentMode;
    }
}
