/*
 * Hosts the Unity player as the activity's only view. onCreate builds the player, registers it as
 * Unity's current activity and gives it focus. After that, each lifecycle, focus and configuration
 * callback is passed on to the player. When the player unloads or quits, the activity moves its
 * task to the back or finishes.
 */
package com.alvelor.mysdk;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import com.lanrato.sdk.AtlasPluginDemoActivity;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayer1;

/**
 * Hosts the Unity player view: builds it, shows it and forwards the activity's lifecycle to it.
 */
public class UnityPlayerActivity1 extends AtlasPluginDemoActivity implements IUnityPlayerLifecycleEvents {
    protected UnityPlayer1 mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of both
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The two-argument constructor is the one that keeps the context for the soft input.
        mUnityPlayer = new UnityPlayer1(this, this);
        // Unity code that reads the static currentActivity gets this activity from here on.
        UnityPlayer.currentActivity = this;
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    public UnityPlayer1 getUnityPlayer() {
        return mUnityPlayer;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        // The player is torn down while the activity is still alive, before super.onDestroy runs.
        mUnityPlayer.destroy();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    /**
     * An unload leaves the activity alive and only sends the task to the background, while a quit
     * finishes it.
     */
    @Override
    public void onUnityPlayerUnloaded() {
        moveTaskToBack(true);
    }

    @Override
    public void onUnityPlayerQuitted() {
        finish();
    }
}
