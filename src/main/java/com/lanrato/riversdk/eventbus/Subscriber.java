package com.lanrato.riversdk.eventbus;

import com.lanrato.riversdk.core.eventbus.model.ThreadMode;

/**
 * Receives the events of one name. sticky: also gets the last event posted before it registered;
 * once: unregisters after the first event; delayMs: how long delivery waits; weak: may be
 * dropped when nothing else holds it (kept here while registered).
 */
public abstract class Subscriber<T> {
    final ThreadMode threadMode;
    final String event;
    final boolean sticky;
    final boolean once;
    final long delayMs;
    final boolean weak;

    public Subscriber(ThreadMode threadMode, String event, boolean sticky, boolean once, long delayMs, boolean weak) {
        this.threadMode = threadMode;
        this.event = event;
        this.sticky = sticky;
        this.once = once;
        this.delayMs = delayMs;
        this.weak = weak;
    }

    public abstract void onReceive(T data);
}
