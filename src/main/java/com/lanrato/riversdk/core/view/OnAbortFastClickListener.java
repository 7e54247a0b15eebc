package com.lanrato.riversdk.core.view;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes a click on to the listener unless it comes within the interval of the last one passed
 * on; such a click goes to onClickTooFast.
 */
public abstract class OnAbortFastClickListener implements View.OnClickListener {
    private final int intervalMs;
    private final View.OnClickListener listener;
    private long lastClickTime = -1;

    public OnAbortFastClickListener(int intervalMs, View.OnClickListener listener) {
        this.intervalMs = intervalMs;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime >= 0 && now - lastClickTime < intervalMs) {
            onClickTooFast(v);
            return;
        }
        lastClickTime = now;
        listener.onClick(v);
    }

    public abstract void onClickTooFast(View v);
}
