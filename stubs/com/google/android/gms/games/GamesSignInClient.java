// Stand-in for Google Play Games Services v2's sign-in client, not on Maven Central (the Play Games
// service is not here). The device's player is signed out until signIn (the user accepts, unless
// declineSignIn plays a user who declines); each server-side access gives a new one-time code for
// the game's web client id.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class GamesSignInClient {
    public static volatile boolean declineSignIn;
    private volatile boolean signedIn;

    public Task<AuthenticationResult> isAuthenticated() {
        return Task.forResult(new AuthenticationResult(signedIn));
    }

    public Task<AuthenticationResult> signIn() {
        if (declineSignIn) {
            return Task.forResult(new AuthenticationResult(false));
        }
        signedIn = true;
        return Task.forResult(new AuthenticationResult(true));
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefresh) {
        if (!signedIn || serverClientId == null || serverClientId.isEmpty()) {
            return Task.forException(new IllegalStateException("not signed in"));
        }
        return Task.forResult("4/" + serverClientId.hashCode() + "-" + UUID.randomUUID());
    }
}
