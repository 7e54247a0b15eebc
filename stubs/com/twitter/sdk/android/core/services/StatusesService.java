// Stand-in for Twitter Kit's statuses API (com.twitter.sdk.android.core.services.StatusesService):
// update posts a tweet (the text, with an image when given) as the session's user and answers the
// new tweet, on the main looper. Without a session, or with neither text nor image, it answers a
// failure as Twitter's API does.
package com.twitter.sdk.android.core.services;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.concurrent.atomic.AtomicLong;

public class StatusesService {
    private static final AtomicLong TWEET_IDS = new AtomicLong(1707170000000000000L);
    private final TwitterSession session;

    public StatusesService(TwitterSession session) {
        this.session = session;
    }

    public void update(final String status, final Uri media, final Callback<Tweet> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String text = status == null ? "" : status;
            if (session == null) {
                callback.failure(new TwitterException("Could not authenticate you."));
            } else if (text.isEmpty() && media == null) {
                callback.failure(new TwitterException("Missing required parameter: status."));
            } else {
                callback.success(new Result<>(new Tweet(TWEET_IDS.incrementAndGet(), media == null ? text : text + " " + media)));
            }
        });
    }
}
