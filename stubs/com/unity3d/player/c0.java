// Stand-in for the Unity engine's soft-input controller (obfuscated name c0): it owns the input
// dialog U that UnityPlayer1 reads from the declared field h.
package com.unity3d.player;

import android.content.Context;

public class c0 {
    private final Context context;
    private final UnityPlayer player;
    l0 f;
    private U h;

    public c0(Context context, UnityPlayer player) {
        this.context = context;
        this.player = player;
    }

    public void a(String text, int type, boolean autocorrection, boolean multiline, boolean secure, boolean alert,
                  String placeholder, int characterLimit, boolean inputFieldHidden, boolean passwordField) {
        h = new U(context, player, text, type, multiline, secure || passwordField, placeholder);
        h.setOnDismissListener(new Y(this));
        h.setOnCancelListener(new a0(this));
    }

    public void e() {
        h.show();
    }

    void dismiss() {
        if (h != null) {
            h.dismiss();
        }
    }

    /** The dialog has gone: the player no longer shows this soft input. */
    void closed() {
        if (player.mSoftInput == this) {
            player.mSoftInput = null;
        }
    }

    String text() {
        return h == null ? null : h.text();
    }

    UnityPlayer player() {
        return player;
    }
}
