// Stand-in for Google Play Games Services v2's start call (com.google.android.gms.games.PlayGamesSdk),
// not on Maven Central; it notes that the app started the SDK.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    public static volatile boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}
