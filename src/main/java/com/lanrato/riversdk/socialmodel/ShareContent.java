package com.lanrato.riversdk.socialmodel;

import android.net.Uri;

/**
 * What to share: text, a link and an image.
 */
public class ShareContent {
    public String title;
    public String text;
    public String link;
    public Uri imageUri;
    public String imageUrl;
}
