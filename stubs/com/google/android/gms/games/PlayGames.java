// Stand-in for Google Play Games Services v2 (com.google.android.gms.games.PlayGames), a Google
// service that is not here and not on Maven Central. It hands out one achievements client and one
// game-stats client for the process; they keep what the game sends them, so a run can be read.
// The device has one Play Games player, signed in once the game asks (the sign-in client).
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
    private static final AchievementsClient ACHIEVEMENTS = new AchievementsClient();
    private static final GameStatsClient GAME_STATS = new GameStatsClient();
    private static final GamesSignInClient SIGN_IN = new GamesSignInClient();
    private static final PlayersClient PLAYERS = new PlayersClient(SIGN_IN);

    private PlayGames() {
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return ACHIEVEMENTS;
    }

    public static GameStatsClient getGameStatsClient(Activity activity) {
        return GAME_STATS;
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return SIGN_IN;
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return PLAYERS;
    }
}
