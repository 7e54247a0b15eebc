package com.calsavo.anr;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.util.Printer;

/**
 * 基于 Looper.setMessageLogging(Printer) 的 ANR / 卡顿检测器。
 *
 * <h3>原理</h3>
 * <p>Android Framework 在每条消息处理前后都会向 Looper 配置的 {@link Printer} 写入一行日志：
 * <ul>
 *   <li>开始：{@code ">>>>> Dispatching to Handler(...) {...} What=..."}</li>
 *   <li>结束：{@code "<<<<< Finished to Handler(...) {...} ..."}</li>
 * </ul>
 * 通过 {@link Looper#setMessageLogging(Printer)} 拦截到这些回调，可判断单条消息
 * 的处理是否超过阈值。</p>
 *
 * <h3>工作机制</h3>
 * <pre>
 *   主线程每处理一条消息：
 *   ┌─ println(">>>>>...")  → anrHandler.postDelayed(anrTask, 5000ms)
 *   │      ↕ 消息处理中
 *   └─ println("<<<<<...")  → anrHandler.removeCallbacks(anrTask)
 *
 *   如果对应的 "<<" 在 5000ms 内没有到来 → anrTask 触发 → ANR 检测到
 * </pre>
 *
 * <h3>线程说明</h3>
 * <ul>
 *   <li>{@code HandlerThread "LooperLag"}：工作线程，运行 anrTask。</li>
 *   <li>{@code Printer.println()} 在<strong>主线程</strong>消息处理前后分别调用，
 *       通过工作线程上独立的 Handler.postDelayed / removeCallbacks 与 anrTask 通信。</li>
 * </ul>
 *
 * <h3>线程安全</h3>
 * <p>{@link #start} 和 {@link #stop} 使用 {@code synchronized} 保证可见性和原子性。
 * 停止时通过 {@link Looper#quit()} 退出 HandlerThread。</p>
 */
public class LooperLagMonitor {

    // ============= 常量配置 =============
    private static final String TAG = "LooperLag";
    /**
     * The same value is the postDelayed delay and the duration passed to the listener, so the
     * callback gets the threshold, not a measured time.
     */
    private static final long DEFAULT_ANR_MS = 5000;    // ANR 超时阈值 (ms)
    private static final long DEFAULT_LAG_MS = 2000;    // 卡顿阈值 (ms)

    // ============= 成员变量 =============
    private Handler anrHandler;
    /**
     * Written only inside the synchronized start() and stop(); the Printer checks anrHandler
     * instead of this flag.
     */
    private boolean isRunning = false;
    private LagListener listener;

    // ============= ANR 检测任务 =============
    /**
     * 主线程消息处理超过 {@link #DEFAULT_ANR_MS} 未收到 "<<<<<" 回调时执行。
     * 运行在工作线程 HandlerThread 上。
     */
    private final Runnable anrTask = new Runnable() {
        @Override
        public void run() {
            // Runs on the LooperLag worker thread once a dispatch has been open for 5000 ms. It
            // fires at most once per dispatch because the matching end removes it.
            Log.e(TAG, ">>> 检测到可能的 ANR! 主线程卡顿超过 " + DEFAULT_ANR_MS + "ms <<<");
            LagListener l = listener;
            if (l != null) {
                // The message argument is always the empty string here.
                l.onAnrDetected("", DEFAULT_ANR_MS);
            }
        }
    };

    // ============= 卡顿检测任务（预留扩展） =============
    /**
     * 单次卡顿超过 {@link #DEFAULT_LAG_MS} 时记录警告（不调用 listener，不触发 ANR）。
     * 当前未被调度，属于预留字段。
     */
    private final Runnable lagTask = new Runnable() {
        @Override
        public void run() {
            Log.w(TAG, ">>> 检测到主线程卡顿! 处理消息超过 " + DEFAULT_LAG_MS + "ms <<<");
        }
    };

    // ============= Looper Printer 回调 =============
    /**
     * 拦截 Framework 消息处理日志，在消息开始时启动倒计时、结束时取消。
     *
     * <p>字符串格式：
     * <pre>
     *   ">>>>> Dispatching to Handler (android.app.ActivityThread$H) {0} What=2"  → 消息开始处理
     *   "<<<<< Finished to Handler (android.app.ActivityThread$H) {0} ..."           → 消息处理结束
     * </pre>
     */
    private final Printer looperPrinter = new Printer() {
        @Override
        public void println(String x) {
            // Only lines starting with '>' or '<' move the countdown; any other Printer output is
            // ignored.
            if (!isValid(x)) return;
            Handler handler = anrHandler;

            if (isBegin(x)) {
                // 消息开始处理 → 启动 ANR 倒计时
                if (handler != null) {
                    // This is posted on every dispatch start. The end line removes every pending
                    // copy, so one slow message leaves one pending task.
                    handler.postDelayed(anrTask, DEFAULT_ANR_MS);
                }
                // lagTask 预留，不主动调度
            } else {
                // 消息处理结束 → 取消 ANR 倒计时
                if (handler != null) {
                    // If anrTask has already run, this has nothing to remove; the ANR stays
                    // reported.
                    handler.removeCallbacks(anrTask);
                }
            }
        }

        private boolean isValid(String x) {
            // Empty strings are rejected before charAt(0), so the index is always in range.
            return x.length() > 0 && (x.charAt(0) == '>' || x.charAt(0) == '<');
        }

        private boolean isBegin(String x) {
            return x.charAt(0) == '>';
        }
    };

    // ============= 公共 API =============

    /**
     * 启动监控。
     *
     * <p>注意：已 running 状态下重复调用 start() 会被忽略。</p>
     *
     * @param listener ANR 检测回调
     */
    public synchronized void start(LagListener listener) {
        if (isRunning) {
            Log.w(TAG, "Already running");
            return;
        }
        // Set before the Printer is installed, so the first timeout already sees this listener.
        this.listener = listener;

        // 1. 创建工作线程（优先级 4，低于默认）
        HandlerThread thread = new HandlerThread("LooperLag", 4);
        thread.start();
        // getLooper() waits until the new thread has prepared its Looper, so the Handler is usable
        // at once.
        anrHandler = new Handler(thread.getLooper());

        // 2. 注册 Printer 回调
        hookLooperPrinter(Looper.getMainLooper());

        isRunning = true;
        Log.i(TAG, "LooperLagMonitor started [ANR=" + DEFAULT_ANR_MS + "ms, LAG=" + DEFAULT_LAG_MS + "ms]");
    }

    /**
     * 停止监控并释放资源。退出 HandlerThread，解除 Printer 注册。
     * 可安全地重复调用（幂等）。
     */
    public synchronized void stop() {
        if (!isRunning) return;

        // 1. 取消 Printer 回调
        try {
            // The main Looper holds a single Printer, and this clears whatever is installed, not
            // only looperPrinter.
            Looper.getMainLooper().setMessageLogging(null);
        } catch (Exception e) {
            Log.e(TAG, "stop error: " + e.getMessage());
        }

        // 2. 关闭工作线程的 Handler + 退出线程
        if (anrHandler != null) {
            // Quitting drops undelivered messages, including a pending anrTask, so no ANR callback
            // runs after stop().
            anrHandler.getLooper().quit();
            anrHandler = null;
        }
        listener = null;
        isRunning = false;
        Log.i(TAG, "LooperLagMonitor stopped");
    }

    /**
     * 当前是否在运行中。
     */
    public boolean isRunning() {
        return isRunning;
    }

    // ============= 内部实现 =============

    /**
     * 将 Printer 注册到目标 Looper，异常时仅记录日志。
     */
    private void hookLooperPrinter(Looper looper) {
        try {
            // This replaces any Printer already set on the Looper.
            looper.setMessageLogging(looperPrinter);
        } catch (Exception e) {
            Log.e(TAG, "hookLooperPrinter failed: " + e.getMessage());
        }
    }

    // ============= 回调接口 =============

    /**
     * ANR / 卡顿检测回调。
     */
    public interface LagListener {
        /**
         * ANR 被检测到时回调。此方法在工作线程 "LooperLag" 中被调用。
         *
         * @param message    附加消息（当前恒为空字符串）
         * @param durationMs 超时阈值（毫秒，即 {@link #DEFAULT_ANR_MS}）
         */
        void onAnrDetected(String message, long durationMs);
    }
}
