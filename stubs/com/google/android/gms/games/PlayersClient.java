// Stand-in for Google Play Games Services v2's players client, not on Maven Central: the device's
// one player, known once signed in.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class PlayersClient {
    public static final String PLAYER_ID = "g07170001";
    private final GamesSignInClient signIn;

    PlayersClient(GamesSignInClient signIn) {
        this.signIn = signIn;
    }

    public Task<String> getCurrentPlayerId() {
        if (!signIn.isAuthenticated().getResult().isAuthenticated()) {
            return Task.forException(new IllegalStateException("not signed in"));
        }
        return Task.forResult(PLAYER_ID);
    }
}
