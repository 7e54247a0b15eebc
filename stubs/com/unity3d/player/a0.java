// Stand-in for the Unity engine's soft-input cancel listener (obfuscated name a0): a cancelled
// dialog ends the input as cancelled.
package com.unity3d.player;

import android.content.DialogInterface;

public class a0 implements DialogInterface.OnCancelListener {
    private final c0 softInput;

    public a0(c0 softInput) {
        this.softInput = softInput;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        softInput.player().reportSoftInputStr(softInput.text(), 1, true);
    }
}
