package com.lanrato.riversdk.core.monitor;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Notes where the user taps on a screen (taps inside the target view, in screen coordinates and
 * time) so that a machine clicking always the same point can be told from a person; the points
 * go out as one event when reportTapPoints is called. It never consumes a touch.
 */
public class AutoClickDetector {
    private static final int MAX_POINTS = 50;
    private final Activity activity;
    private final List<String> points = new ArrayList<>();
    private View targetView;

    public AutoClickDetector(Activity activity) {
        this.activity = activity;
    }

    public void setTargetView(View view) {
        this.targetView = view;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN || targetView == null) {
            return false;
        }
        int[] location = new int[2];
        targetView.getLocationOnScreen(location);
        float x = event.getRawX();
        float y = event.getRawY();
        boolean inside = x >= location[0] && x < location[0] + targetView.getWidth()
                && y >= location[1] && y < location[1] + targetView.getHeight();
        if (inside && points.size() < MAX_POINTS) {
            points.add((int) x + "," + (int) y + "," + event.getEventTime());
        }
        return false;
    }

    public void reportTapPoints() {
        if (points.isEmpty()) {
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("screen", activity.getClass().getSimpleName());
        data.put("points", String.join(";", points));
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "tap_points", data);
        points.clear();
    }
}
