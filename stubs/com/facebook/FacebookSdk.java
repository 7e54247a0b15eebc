// Stand-in for the Facebook SDK's entry point (com.facebook.FacebookSdk), a sign-in and social
// service that is not here: it keeps the app id and the application context the SDK runs with.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile String applicationId;
    private static volatile Context context;

    private FacebookSdk() {
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    /** Needs the app id set first, as the SDK does. */
    public static void sdkInitialize(Context ctx) {
        if (applicationId == null || applicationId.isEmpty()) {
            throw new FacebookException("A valid Facebook app id must be set before the SDK is initialized");
        }
        context = ctx.getApplicationContext();
    }

    public static boolean isInitialized() {
        return context != null;
    }
}
