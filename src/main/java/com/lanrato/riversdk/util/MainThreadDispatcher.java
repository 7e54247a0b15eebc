/*
 * One shared instance owns a main-looper Handler and a single-thread executor, so background tasks
 * run one at a time in the order they were submitted. executeBlocking waits behind any earlier
 * execute calls. It must not be called from a task already running on the worker, because the new
 * task cannot start until that task ends, so the call would wait out the full timeout.
 */
package com.lanrato.riversdk.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Hands work to the main thread (post, runOnMainThread) or to one background worker (execute,
 * executeBlocking, which waits for the work to end).
 */
public class MainThreadDispatcher {
    private static final MainThreadDispatcher INSTANCE = new MainThreadDispatcher();
    /** executeBlocking waits at most this long. */
    private static final long BLOCKING_TIMEOUT_MS = 10_000L;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static MainThreadDispatcher getInstance() {
        return INSTANCE;
    }

    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void runOnMainThread(Runnable runnable) {
        // On the main thread the work runs inline and is done before this returns. From other
        // threads it is queued, and this returns at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public void execute(Runnable runnable) {
        worker.execute(runnable);
    }

    public void executeBlocking(Runnable runnable) {
        Future<?> future = worker.submit(runnable);
        try {
            // On a timeout or an exception in the task, the future is cancelled and the caller
            // returns normally. The task's exception is never rethrown.
            future.get(BLOCKING_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            future.cancel(true);
            // Restores the interrupt flag that get() cleared, so the caller can still see the
            // interrupt.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            future.cancel(true);
        }
    }
}
