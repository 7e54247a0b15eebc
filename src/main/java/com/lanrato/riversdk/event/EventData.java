package com.lanrato.riversdk.event;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * The payload of an SDK event: a status, a message, data and the activity it happened in.
 */
public class EventData {
    public final int status;
    public final String msg;
    public final Map<String, String> data;
    public final WeakReference<Activity> activityRef;

    public EventData(int status, String msg, Map<String, String> data, WeakReference<Activity> activityRef) {
        this.status = status;
        this.msg = msg;
        this.data = data;
        this.activityRef = activityRef;
    }
}
