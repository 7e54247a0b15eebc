/*
 * Signs a player in with Google through Credential Manager and builds the result Bundle that both
 * Google handlers pass to the AuthListener. authorize asks for a Google ID option bound to the
 * config's app id as the server client id, and wraps that option in a request sent asynchronously.
 * The callback runs on the activity's main executor, so the listener is called on the main thread.
 * A success, a wrong credential type, a cancel and any other error each end in one listener call.
 * GooglePlayAuthHandler reuses the static result helper.
 */
package com.lanrato.riversdk.functions.googleplay.handler;

import android.app.Activity;
import android.os.Bundle;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.r1.listener.AuthListener;

/**
 * Google sign-in by Credential Manager (route /googleplay/credential_auth): a Google ID token for the
 * configured web client id; the listener gets userId, accessToken (the ID token) and name. A user who
 * backs out is a cancel.
 */
public class GoogleCredentialAuthHandler extends AuthHandler {
    private static final String TAG = "GoogleCredentialAuthHandler";

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public void authorize(Activity activity, PlatformInfo.PlatformConfig config, int authType, Bundle bundle, final AuthListener<Bundle> listener) {
        LogHelper.d(TAG, "auth type = " + authType);
        // Without a listener nobody can be answered, and without a config there is no client id,
        // so the call returns without reporting anything.
        if (listener == null || config == null) {
            return;
        }
        GetGoogleIdOption option = new GetGoogleIdOption.Builder().setServerClientId(config.getAppId()).build();
        GetCredentialRequest request = new GetCredentialRequest.Builder().addCredentialOption(option).build();
        // The null argument is the cancellation signal, so this request cannot be cancelled from
        // here; the activity is the context that shows the account picker.
        CredentialManager.create(activity).getCredentialAsync(activity, request, null, activity.getMainExecutor(),
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onResult(GetCredentialResponse response) {
                        Credential credential = response.getCredential();
                        // Only a Google ID token credential is read; a credential of any other
                        // type becomes failure code 0, with its type in the message.
                        if (!GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
                            listener.onFailure(0, "unexpected credential " + credential.getType());
                            return;
                        }
                        // The credential's data Bundle is parsed into its Google fields: id, ID
                        // token and display name.
                        GoogleIdTokenCredential google = GoogleIdTokenCredential.createFrom(credential.getData());
                        listener.onSuccess(result(google.getId(), google.getIdToken(), google.getDisplayName()));
                    }

                    @Override
                    public void onError(GetCredentialException e) {
                        // A cancellation exception becomes onCancel; every other
                        // GetCredentialException becomes failure code 0 with the exception's
                        // message.
                        if (e instanceof GetCredentialCancellationException) {
                            listener.onCancel();
                        } else {
                            listener.onFailure(0, e.getMessage());
                        }
                    }
                });
    }

    /** A Google sign-in's result, as both Google handlers give it. */
    static Bundle result(String userId, String idToken, String name) {
        Bundle result = new Bundle();
        result.putString("userId", userId);
        result.putString("accessToken", idToken);
        result.putString("name", name);
        return result;
    }
}
