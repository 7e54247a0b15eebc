/*
 * Signs a player in with Google through the older sign-in client, whose account screen is a
 * separate activity, so the work is split across two calls. authorize stores the listener in
 * pending and starts the screen. onActivityResult must be forwarded by the host; it reads the
 * account from the returned intent and answers that listener. The request code ties the two calls
 * together.
 */
package com.lanrato.riversdk.functions.googleplay.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.r1.listener.AuthListener;

/**
 * Google sign-in by the sign-in client (route /googleplay/auth): the account screen answers through
 * the activity result; the listener gets userId, accessToken (the ID token for the configured web
 * client id) and name. A user who backs out is a cancel.
 */
public class GooglePlayAuthHandler extends AuthHandler {
    private static final String TAG = "GooglePlayAuthHandler";
    /**
     * Request code given to startActivityForResult and matched in onActivityResult; results
     * carrying any other code are left alone.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Listener of the sign-in in progress. A second authorize before the result replaces it, so
     * only the latest caller is answered.
     */
    private AuthListener<Bundle> pending;

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public void authorize(Activity activity, PlatformInfo.PlatformConfig config, int authType, Bundle bundle, AuthListener<Bundle> listener) {
        LogHelper.d(TAG, "auth type = " + authType);
        if (listener == null || config == null) {
            return;
        }
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(config.getAppId()).build();
        pending = listener;
        activity.startActivityForResult(GoogleSignIn.getClient(activity, options).getSignInIntent(), RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        AuthListener<Bundle> listener = pending;
        if (requestCode != RC_SIGN_IN || listener == null) {
            return;
        }
        // Cleared before answering, so a repeated result for this request code finds no listener
        // and answers nothing a second time.
        pending = null;
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        if (task.isSuccessful()) {
            GoogleSignInAccount account = task.getResult();
            // Handed to the shared helper, so this route gives the game the same keys as the
            // Credential Manager route.
            listener.onSuccess(GoogleCredentialAuthHandler.result(account.getId(), account.getIdToken(), account.getDisplayName()));
        } else if (task.getException() instanceof ApiException
                && ((ApiException) task.getException()).getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
            listener.onCancel();
        } else {
            listener.onFailure(0, String.valueOf(task.getException()));
        }
    }
}
