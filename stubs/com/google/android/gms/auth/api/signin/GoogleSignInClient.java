// Stand-in for Google sign-in's client (com.google.android.gms.auth.api.signin.GoogleSignInClient),
// not on Maven Central: its sign-in intent opens the Google account screen, played by
// com.lanrato.standin.SignInScreen.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.lanrato.standin.SignInScreen;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return SignInScreen.intent(context, "google");
    }
}
