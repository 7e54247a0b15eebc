// Stand-in for the Unity engine's soft-input request holder (obfuscated name l0).
package com.unity3d.player;

public class l0 {
    final m0 request;

    public l0(m0 request) {
        this.request = request;
    }
}
