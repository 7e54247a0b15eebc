// Stand-in for the Facebook SDK's photo of a photo share (com.facebook.share.model.SharePhoto): the
// image and its caption.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Takes only an image URL and a caption, while the SDK class can also hold a Bitmap and a
 * user-generated flag.
 */
public final class SharePhoto {
    private final Uri imageUrl;
    private final String caption;

    private SharePhoto(Uri imageUrl, String caption) {
        this.imageUrl = imageUrl;
        this.caption = caption;
    }

    public Uri getImageUrl() {
        return imageUrl;
    }

    public String getCaption() {
        return caption;
    }

    public static class Builder {
        private Uri imageUrl;
        private String caption;

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(imageUrl, caption);
        }
    }
}
