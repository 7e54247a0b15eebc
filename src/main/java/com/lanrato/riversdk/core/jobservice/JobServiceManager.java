/*
 * Keeps one shared list of Futures for the SDK's background work: add records a job, and stop
 * cancels each one with interruption and then empties the list, both under the instance lock.
 */
package com.lanrato.riversdk.core.jobservice;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the SDK's scheduled background jobs; stop cancels them all.
 */
public class JobServiceManager {
    private static final JobServiceManager INSTANCE = new JobServiceManager();
    private final List<java.util.concurrent.Future<?>> jobs = new ArrayList<>();

    public static JobServiceManager getInstance() {
        return INSTANCE;
    }

    public synchronized void add(java.util.concurrent.Future<?> job) {
        jobs.add(job);
    }

    public synchronized void stop() {
        for (java.util.concurrent.Future<?> job : jobs) {
            job.cancel(true);
        }
        jobs.clear();
    }
}
