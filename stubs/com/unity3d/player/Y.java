// Stand-in for the Unity engine's soft-input dismiss listener (obfuscated name Y).
package com.unity3d.player;

import android.content.DialogInterface;

public class Y implements DialogInterface.OnDismissListener {
    private final c0 softInput;

    public Y(c0 softInput) {
        this.softInput = softInput;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        softInput.closed();
    }
}
