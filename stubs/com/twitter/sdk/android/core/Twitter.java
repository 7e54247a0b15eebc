// Stand-in for Twitter Kit's entry point (com.twitter.sdk.android.core.Twitter), a sign-in and
// social service that is not here: it keeps the configuration the app starts it with.
package com.twitter.sdk.android.core;

public final class Twitter {
    private static volatile TwitterConfig config;

    private Twitter() {
    }

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }

    /** Whether the app started Twitter with its consumer key and secret. */
    public static boolean hasConsumerKey() {
        TwitterConfig c = config;
        return c != null && c.authConfig != null && !isEmpty(c.authConfig.consumerKey) && !isEmpty(c.authConfig.consumerSecret);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
