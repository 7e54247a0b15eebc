package com.lanrato.riversdk.background;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

/**
 * An SDK screen drawn over the game: the activity's window is made see-through, so only the
 * screen's own background (its dimmed backdrop) covers the game.
 */
public class ActivityBackgroundUtils {

    public static void apply(Activity activity, View contentView) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (contentView != null && contentView.getBackground() == null) {
            contentView.setBackgroundColor(Color.parseColor("#80000000"));
        }
    }
}
