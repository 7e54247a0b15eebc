/*
 * Builds and shows a system AlertDialog in one static call and keeps no state of its own. The
 * callback hears the answer on one of three paths, each with a fresh empty map: the two buttons or
 * a cancel by the back key. A button press dismisses rather than cancels, so the cancel listener
 * does not also fire after it.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.app.AlertDialog;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;

import java.util.HashMap;

/**
 * Asks the player to confirm leaving the game: confirm answers 1, cancel answers 0.
 */
public class ExitDialog {

    public static void show(Activity activity, final SDKCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage(ResourceUtils.getString(activity, "r1_exit_game_tips"))
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    if (callback != null) {
                        callback.onResult(1, new HashMap<>());
                    }
                })
                .setNegativeButton(android.R.string.cancel, (d, w) -> {
                    if (callback != null) {
                        callback.onResult(0, new HashMap<>());
                    }
                })
                .setOnCancelListener(d -> {
                    if (callback != null) {
                        callback.onResult(0, new HashMap<>());
                    }
                })
                .show();
    }
}
