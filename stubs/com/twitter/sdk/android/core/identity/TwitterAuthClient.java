// Stand-in for Twitter Kit's sign-in client (com.twitter.sdk.android.core.identity.TwitterAuthClient).
// authorize starts the Twitter sign-in screen (played by com.lanrato.standin.SignInScreen) for a
// result; the result, handed to onActivityResult, gives the device's Twitter user a new session, or a
// failure when the user backed out. It needs Twitter.initialize with the app's consumer key first.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.standin.SignInScreen;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    public static final int REQUEST_CODE = 140;
    private Callback<TwitterSession> pending;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (!Twitter.hasConsumerKey()) {
            callback.failure(new TwitterException("Twitter is not initialized with a consumer key"));
            return;
        }
        pending = callback;
        activity.startActivityForResult(SignInScreen.intent(activity, "twitter"), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback = pending;
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        pending = null;
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
            return;
        }
        TwitterSession session = new TwitterSession(new TwitterAuthToken(data.getStringExtra("token"), data.getStringExtra("secret")),
                Long.parseLong(data.getStringExtra("id")), data.getStringExtra("name"));
        TwitterSession.setActiveSession(session);
        callback.success(new Result<>(session));
    }
}
