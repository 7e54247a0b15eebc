// Stand-in for the Facebook SDK's LoginManager (com.facebook.login.LoginManager). The login starts
// the Facebook sign-in screen (played by com.lanrato.standin.SignInScreen) for a result; the result,
// handed to the CallbackManager, signs the device's Facebook user in with a new token (current token
// and profile) or reports that the user backed out.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.lanrato.standin.SignInScreen;

import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK || data == null) {
                callback.onCancel();
                return;
            }
            AccessToken token = new AccessToken(data.getStringExtra("token"), data.getStringExtra("id"));
            AccessToken.setCurrentAccessToken(token);
            Profile.setCurrentProfile(new Profile(data.getStringExtra("name"), data.getStringExtra("picture")));
            callback.onSuccess(new LoginResult(token));
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The SDK has not been initialized");
        }
        Intent intent = SignInScreen.intent(activity, "facebook");
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
