/*
 * Provides one static helper that writes a given display mode id into window layout parameters.
 */
package com.alvelor.mysdk;

import android.view.WindowManager;

public final class UnityPlayer1$1$$ExternalSyntheticApiModelOutline3 {
    public static void m(WindowManager.LayoutParams layoutParams, int i) {
        layoutParams.preferredDisplayModeId = i;
    }
}
