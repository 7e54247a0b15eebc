// Stand-in for Twitter Kit's session of a signed-in user (com.twitter.sdk.android.core.TwitterSession).
package com.twitter.sdk.android.core;

public class TwitterSession {
    private static volatile TwitterSession active;
    private final TwitterAuthToken authToken;
    private final long userId;
    private final String userName;

    public TwitterSession(TwitterAuthToken authToken, long userId, String userName) {
        this.authToken = authToken;
        this.userId = userId;
        this.userName = userName;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /** The session of the last sign-in (TwitterCore's session manager keeps it); null before. */
    public static TwitterSession getActiveSession() {
        return active;
    }

    public static void setActiveSession(TwitterSession session) {
        active = session;
    }
}
