/*
 * Starts a named thread for a task and returns null instead of throwing when creation or start
 * fails, so callers must check the result.
 */
package com.calsavo.statistics.net;

import com.calsavo.statistics.util.LogUtils;

public class ThreadUtils {
    public static Thread startThread(Runnable target, String name) {
        try {
            Thread thread = new Thread(target);
            thread.setName(name);
            thread.start();
            return thread;
        } catch (Throwable t) {
            LogUtils.showLogI("Failed to start a thread message: " + t.getMessage());
        }
        return null;
    }
}
