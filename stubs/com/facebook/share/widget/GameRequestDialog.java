// Stand-in for the Facebook SDK's game-request dialog (com.facebook.share.widget.GameRequestDialog).
// show starts Facebook's request screen (played by com.lanrato.standin.ShareScreen) for a result; the
// result, handed to the CallbackManager, sends the request to the friends the app named or, when it
// named none, to the friends the user picks there (all the friends who play, GraphRequest.FRIENDS),
// and answers a new request id and the friends it went to; or reports that the user backed out. A
// request needs a message.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.share.model.GameRequestContent;
import com.lanrato.standin.ShareScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class GameRequestDialog {
    public static final int REQUEST_CODE = 64208;
    private static final AtomicLong REQUEST_IDS = new AtomicLong(7071709000L);

    /** A request sent: its id and the friends it went to. */
    public static class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }

    private final Activity activity;
    private FacebookCallback<Result> callback;
    private List<String> recipients;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        this.callback = callback;
        callbackManager.register(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
                return;
            }
            callback.onSuccess(new Result(String.valueOf(REQUEST_IDS.incrementAndGet()), recipients));
        });
    }

    public void show(GameRequestContent content) {
        if (content.getMessage() == null || content.getMessage().isEmpty()) {
            if (callback != null) {
                callback.onError(new FacebookException("A game request needs a message"));
            }
            return;
        }
        recipients = new ArrayList<>();
        if (content.getRecipients() != null && !content.getRecipients().isEmpty()) {
            recipients.addAll(content.getRecipients());
        } else {
            for (String[] friend : GraphRequest.FRIENDS) {
                recipients.add(friend[0]);
            }
        }
        Bundle shown = new Bundle();
        shown.putString("message", content.getMessage());
        shown.putString("title", content.getTitle());
        shown.putStringArrayList("to", new ArrayList<>(recipients));
        activity.startActivityForResult(ShareScreen.intent(activity, shown), REQUEST_CODE);
    }
}
