// Stand-in for the Facebook SDK's share dialog (com.facebook.share.widget.ShareDialog). show starts
// Facebook's share screen (played by com.lanrato.standin.ShareScreen) for a result; the result,
// handed to the CallbackManager, makes a new post (its id in the result) or reports that the user
// backed out. A link share needs a link or a quote, a photo share a photo with an image.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.lanrato.standin.ShareScreen;

import java.util.concurrent.atomic.AtomicLong;

public class ShareDialog {
    public static final int REQUEST_CODE = 64207;
    private static final AtomicLong POST_IDS = new AtomicLong(7071700000L);

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
        callbackManager.register(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
                return;
            }
            callback.onSuccess(new Sharer.Result(String.valueOf(POST_IDS.incrementAndGet())));
        });
    }

    public void show(ShareContent content) {
        Bundle shown = new Bundle();
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            if (link.getContentUrl() == null && (link.getQuote() == null || link.getQuote().isEmpty())) {
                fail("A link share needs a link or a quote");
                return;
            }
            shown.putString("link", link.getContentUrl() == null ? null : link.getContentUrl().toString());
            shown.putString("quote", link.getQuote());
        } else if (content instanceof SharePhotoContent && !((SharePhotoContent) content).getPhotos().isEmpty()
                && ((SharePhotoContent) content).getPhotos().get(0).getImageUrl() != null) {
            SharePhoto photo = ((SharePhotoContent) content).getPhotos().get(0);
            shown.putString("photo", photo.getImageUrl().toString());
            shown.putString("caption", photo.getCaption());
        } else {
            fail("A photo share needs a photo");
            return;
        }
        activity.startActivityForResult(ShareScreen.intent(activity, shown), REQUEST_CODE);
    }

    private void fail(String message) {
        if (callback != null) {
            callback.onError(new FacebookException(message));
        }
    }
}
