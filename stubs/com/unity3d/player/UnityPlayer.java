// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer). Unity is the host
// program and is not rebuilt: this keeps only the members the project's code uses. Messages sent to
// Unity are printed and kept, so a run can be read.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";

    public static Activity currentActivity;

    /** Every message sent to Unity, as "gameObject method message", oldest first. */
    public static final List<String> sentMessages = new ArrayList<String>();

    /** The engine's render surface; UnityPlayer1.SetFrameRate reads it by reflection. */
    private SurfaceView mGlView;

    /** The soft input that is showing, if any. */
    c0 mSoftInput;

    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents lifecycleEvents) {
        this(context);
    }

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
        mGlView = new SurfaceView(context);
        addView(mGlView);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + " " + method + " " + message;
        synchronized (sentMessages) {
            sentMessages.add(line);
        }
        System.out.println("UnitySendMessage " + line);
    }

    /** The engine's keyboard sink: inputOver 1 ends the input and closes the keyboard. */
    protected void reportSoftInputStr(String text, int inputOver, boolean cancelled) {
        Log.v(TAG, "soft input: " + text + "," + inputOver + "," + cancelled);
        if (inputOver == 1) {
            hideSoftInput();
        }
    }

    protected void showSoftInput(final String text, final int type, final boolean autocorrection, final boolean multiline,
                                 final boolean secure, final boolean alert, final String placeholder, final int characterLimit,
                                 final boolean inputFieldHidden, final boolean passwordField) {
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                c0 softInput = new c0(getContext(), UnityPlayer.this);
                mSoftInput = softInput;
                softInput.a(text, type, autocorrection, multiline, secure, alert, placeholder, characterLimit,
                        inputFieldHidden, passwordField);
                softInput.e();
            }
        });
    }

    protected void hideSoftInput() {
        c0 softInput = mSoftInput;
        mSoftInput = null;
        if (softInput != null) {
            softInput.dismiss();
        }
    }

    void postOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void resume() {
        Log.v(TAG, "resume");
    }

    public void pause() {
        Log.v(TAG, "pause");
    }

    public void destroy() {
        Log.v(TAG, "destroy");
        hideSoftInput();
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.v(TAG, "windowFocusChanged " + hasFocus);
    }

    public void configurationChanged(Configuration newConfig) {
        Log.v(TAG, "configurationChanged");
    }

    private void nativeSoftInputLostFocus() {
        Log.v(TAG, "nativeSoftInputLostFocus");
    }

    private void nativeReportKeyboardConfigChanged() {
        Log.v(TAG, "nativeReportKeyboardConfigChanged");
    }

    // private, as in the engine: UnityPlayer1 reaches it with getDeclaredMethod
    private void hidePreservedContent() {
        Log.v(TAG, "hidePreservedContent");
    }
}
