// Stand-in for the Facebook SDK's profile of the signed-in user (com.facebook.Profile).
package com.facebook;

import android.net.Uri;

public class Profile {
    private static volatile Profile current;
    private final String name;
    private final String picture;

    public Profile(String name, String picture) {
        this.name = name;
        this.picture = picture;
    }

    public String getName() {
        return name;
    }

    /** The picture in the size asked for. */
    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse(picture).buildUpon().appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height)).build();
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }
}
