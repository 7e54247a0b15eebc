/*
 * Runs background work on one process-wide cached thread pool, and uses a Handler on the main
 * looper to return work to the UI thread.
 */
package com.lanrato.riversdk.base.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The SDK's background pool, and a way back to the main thread.
 */
public class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();
    /**
     * A cached pool creates threads as they are needed and reuses idle ones, so a long task does
     * not hold up later tasks.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        pool.execute(runnable);
    }

    public void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once and has finished before this method
        // returns; from any other thread it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public Future<String> submit(Callable<String> callable, Object tag) {
        // The returned Future's get() blocks until the callable produces its string.
        return pool.submit(callable);
    }
}
