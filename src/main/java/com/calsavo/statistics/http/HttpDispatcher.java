/*
 * Caps how many submitted Runnables run at once. enqueue appends a call to the ready deque, and
 * promoteCalls moves calls to the running deque while fewer than maxRequests are running, then
 * hands them to the executor outside the lock. Each call must be reported through finished when it
 * ends, which frees its slot and promotes the next waiting call. Without that report the running
 * deque only grows, and once it reaches maxRequests later calls wait indefinitely. Both deques are
 * guarded by the dispatcher's own lock.
 */
package com.calsavo.statistics.http;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpDispatcher {
    /**
     * Volatile so double-checked locking in getInstance publishes a fully constructed instance.
     */
    public static volatile HttpDispatcher instance;
    public final ExecutorService executorService;
    public final Deque<Runnable> readyAsyncCalls = new ArrayDeque<>();
    public final Deque<Runnable> runningAsyncCalls = new ArrayDeque<>();
    public volatile int maxRequests = 300;
    public volatile int maxRequestsPerHost = 5;

    // 用于生成请求ID的原子计数器
    public final AtomicInteger requestIdCounter = new AtomicInteger(0);

    public static HttpDispatcher getInstance() {
        if (instance == null) {
            synchronized (HttpDispatcher.class) {
                if (instance == null) {
                    instance = new HttpDispatcher();
                }
            }
        }
        return instance;
    }

    public HttpDispatcher() {
        // Core size 0, unbounded maximum and a SynchronousQueue: each execute hands the task to an
        // idle thread or starts a new one, and idle threads end after 60 seconds, so concurrency
        // is limited only by maxRequests.
        executorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                60, TimeUnit.SECONDS,
                new SynchronousQueue<>(),
                new ThreadFactory() {
                    public final AtomicInteger threadNumber = new AtomicInteger(1);
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "HttpDispatcher-" + threadNumber.getAndIncrement());
                        thread.setDaemon(false);
                        return thread;
                    }
                });
    }

    /**
     * With an injected executor that rejects tasks, promoteCalls drops the rejected calls and
     * rethrows.
     */
    public HttpDispatcher(ExecutorService executorService) {
        this.executorService = executorService;
    }

    /**
     * 设定最大int异步请求数量
     * 默认: 300
     */
    public void setMaxRequests(int maxRequests) {
        if (maxRequests < 1) {
            throw new IllegalArgumentException("max < 1: " + maxRequests);
        }
        this.maxRequests = maxRequests;
        // Raising the limit promotes waiting calls immediately.
        promoteCalls();
    }

    /**
     * 设置每台主机上的最大请求数量
     * 默认: 5
     */
    public void setMaxRequestsPerHost(int maxRequestsPerHost) {
        if (maxRequestsPerHost < 1) {
            throw new IllegalArgumentException("max < 1: " + maxRequestsPerHost);
        }
        this.maxRequestsPerHost = maxRequestsPerHost;
        promoteCalls();
    }

    public synchronized void cancelAll() {
    }

    /**
     * 提交异步请求
     */
    public void enqueue(Runnable call) {
        synchronized (this) {
            readyAsyncCalls.add(call);
        }
        promoteCalls();
    }

    public final boolean promoteCalls() {
        // 用于存储即将被提升到运行队列的 Runnable 列表
        List<Runnable> executableCalls = new ArrayList<>();
        boolean isRunning;

        // 提升等待中的调用，直到超过最大运行调用数量
        synchronized (this) { // synchronized 块保证线程安全，只有一个线程可以执行这段代码，Java 对象的同步锁机制
            // 遍历所有等待的异步调用
            Iterator<Runnable> iterator = readyAsyncCalls.iterator();
            // Walks in FIFO order and stops at the first call that doesn't fit; with a limit of
            // 300, 298 running and 5 ready, the first 2 are promoted and 3 keep waiting.
            while (iterator.hasNext()) {
                Runnable call = iterator.next();

                // 控制运行中请求的数量，如果当前运行数量不超过最大允许数量，才提升调用
                if (runningAsyncCalls.size() >= maxRequests){
                    break; // 如果超过最大请求数，停止提升
                }

                // 将此调用从等待队列中移除
                iterator.remove();

                // 将调用加入到执行列表中，准备提升
                executableCalls.add(call);
                // Added while still holding the lock, so a concurrent promoteCalls counts these
                // calls before they execute.
                runningAsyncCalls.add(call);
            }
            // Taken inside the lock: the running count after promotion, before any rejection below
            // removes calls.
            isRunning = runningCallsCount() > 0;
        }

        // 提升筛选出的调用
        RejectedExecutionException rejected = null;
        for (Runnable call : executableCalls) {
            try {
                // Executed outside the lock, so a slow executor doesn't block enqueue or finished.
                executorService.execute(call);
            } catch (RejectedExecutionException e) {
                synchronized (this) {
                    // A rejected call leaves running and isn't put back in ready, so it is
                    // dropped; the remaining calls are still tried and only the first rejection is
                    // rethrown.
                    runningAsyncCalls.remove(call);
                }
                if (rejected == null) {
                    rejected = e;
                }
            }
        }
        if (rejected != null) {
            throw rejected;
        }

        return isRunning;
    }

    /**
     * 获取当前正在运行的异步请求数量
     */
    public synchronized int runningCallsCount() {
        return runningAsyncCalls.size();
    }

    /**
     * 请求结束时调用，将其从运行队列移除
     */
    public void finished(Runnable call) {
        // 移除已完成的请求接口
        finishCall(runningAsyncCalls, call);
    }

    /**
     * Removal matches by equals, so the same Runnable given to enqueue must be passed back; an
     * unknown call removes nothing but still triggers promotion.
     */
    public final <T> void finishCall(Deque<T> calls, T call) {
        synchronized (this){
            calls.remove(call);
        }
        // 调用promoteCalls，处理等待的请求
        promoteCalls();
    }


    // 生成请求ID的方法
    public int generateRequestId() {
        // Atomic and starting at 1; after Integer.MAX_VALUE it wraps to negative.
        return requestIdCounter.incrementAndGet();
    }

    // 关闭ExecutorService
    public void shutdown() {
        // After shutdown, the default executor rejects new tasks, so calls promoted later fail
        // with RejectedExecutionException from promoteCalls.
        executorService.shutdown();
    }
}
