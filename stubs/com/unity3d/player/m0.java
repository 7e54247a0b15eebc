// Stand-in for the Unity engine's soft-input request (obfuscated name m0): the arguments of one
// showSoftInput call.
package com.unity3d.player;

public class m0 {
    final UnityPlayer player;
    final String text;
    final int type;
    final String placeholder;

    public m0(UnityPlayer player, UnityPlayer owner, String text, int type, boolean autocorrection, boolean multiline,
              boolean secure, boolean alert, String placeholder, int characterLimit, boolean inputFieldHidden,
              boolean passwordField, Object extra) {
        this.player = player;
        this.text = text;
        this.type = type;
        this.placeholder = placeholder;
    }
}
