/*
 * Wraps a fixed pool of POOL_SIZE threads that runs submitted work in the background.
 */
package com.lanrato.riversdk.webcache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    public static final int POOL_SIZE = 5;
    private static final String TAG = "ThreadPoolManager";

    private ExecutorService executor;

    private boolean poolInvalid = false;

    public TaskExecutor() {
        executor = Executors.newFixedThreadPool(POOL_SIZE);
    }

    public void execute(Runnable run) {
        if (run == null) {
            return;
        }
        if (poolInvalid) {
            executor = Executors.newFixedThreadPool(POOL_SIZE);
        }
        // Null runnables are ignored, and work is dropped without error once the pool is shut down
        // or terminated.
        if (executor != null && !executor.isTerminated() && !executor.isShutdown()) {
            executor.submit(run);
        }
    }
}
