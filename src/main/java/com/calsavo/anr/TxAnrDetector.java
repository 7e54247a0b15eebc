/*
 * Turns dump events into deduplicated ANR reports for a listener, and keeps all of its state in
 * static fields, so every instance shares one listener, one pair of trace paths and one report
 * timestamp. The SIGQUIT callback captures the main thread's Java stack and the process cgroup on
 * a helper thread. The backtrace callback captures the stack on the calling thread. Both then call
 * confirmRealAnr, which reports at once when the head message of the main MessageQueue is more
 * than 2000ms overdue, and otherwise polls ActivityManager for a NOT_RESPONDING entry for this
 * process on another thread. report lets through at most one event per 20000ms and builds an
 * AnrData from the last captured fields, while a separate print path reads the print-trace file
 * and hands its text to the listener.
 */
package com.calsavo.anr;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * TxAnrDetector - 基于信号的 ANR 检测
 * <p>
 * 提供以下检测手段：
 * <ol>
 *   <li><b>Signal SIGQUIT 检测</b> — native 层捕获 SIGQUIT 后回调 onANRDumped</li>
 *   <li><b>Native Backtrace</b> — native 层回调 onNativeBacktraceDumped</li>
 *   <li><b>printTrace 主动回调</b> — native 层回调 onPrintTrace，读取 trace 文件后传递给 Java 监听器</li>
 * </ol>
 *
 * <h3>确认与上报</h3>
 * <ul>
 *   <li><b>isMainThreadBlocked</b> — 反射检查主线程 MessageQueue.mMessages，
 *       消息的 when 字段与当前 uptimeMillis 之差小于 -2000ms 判定为阻塞</li>
 *   <li><b>checkErrorStateLoop</b> — 轮询 ActivityManager.getProcessesInErrorState()，
 *       每 500ms 一次，最多 40 次（~20s），检测到本进程 NOT_RESPONDING 即上报</li>
 *   <li><b>report</b> — 通过 lastReportTime 去重，20s 内只上报一次</li>
 * </ul>
 *
 * <h3>工作流程</h3>
 * <pre>
 * ┌─ onANRDumped (SIGQUIT) ──────────────────────────────────────────┐
 * │  新线程: 捕获主线程堆栈 + cgroup                                 │
 * │    → 主线程阻塞? (mMessages.when - now < -2s)                   │
 * │        是 → report(fromProcessErrorState=false)                 │
 * │        否 → 新线程: checkErrorStateLoop 轮询 (500ms×40=20s)     │
 * │              查到 condition==2 → report(fromProcessErrorState=true)│
 * └──────────────────────────────────────────────────────────────────┘
 *
 * ┌─ onNativeBacktraceDumped ────────────────────────────────────────┐
 * │  若 20s 内已上报 → 跳过                                          │
 * │  记录 currentNativeBacktrace                                     │
 * │  → 调用 confirmRealAnr(false) 确认                                │
 * │    → 若确认: onNativeBacktraceDetected                           │
 * └──────────────────────────────────────────────────────────────────┘
 *
 * ┌─ onPrintTrace (printTrace 主动触发) ────────────────────────────┐
 * │  读取 trace 文件 → onPrintTraceReady 回调                       │
 * └──────────────────────────────────────────────────────────────────┘
 * </pre>
 *
 * <h3>使用方式</h3>
 * <pre>{@code
 * TxAnrDetector detector = new TxAnrDetector(context,
 *         filesDir + "/anr/anr_trace.txt",
 *         filesDir + "/anr/print_trace.txt");
 * detector.setAnrListener(new AnrListener() {
 *     public void onAnrDetected(AnrData data) { ... }
 *     @Override public void onNativeBacktraceDetected(AnrData data) { ... }
 *     @Override public void onPrintTraceReady(String trace) { ... }
 * });
 * detector.start();
 * // ...
 * detector.stop();
 * }</pre>
 */
public class TxAnrDetector {

    /**
     * start and stop pair the init and free calls, and printTrace calls nativePrintTrace; each
     * resolves against the library loaded in the static block, so calling one after that load
     * failed throws UnsatisfiedLinkError.
     */
    private static native void nativeInitSignalAnrDetective(String anrTraceFilePath, String printTraceFilePath);
    private static native void nativeFreeSignalAnrDetective();
    private static native void nativePrintTrace();
    private static native void nativeTriggerAnrSigQuit();
    private static native void nativeTriggerNativeBacktrace();

    // ═══════════ 常量配置 ═══════════

    private static final String TAG = "TxAnrDetector";
    /** ProcessErrorState 轮询间隔（毫秒） */
    private static final int CHECK_ERROR_INTERVAL_MS = 500;
    /**
     * Number of polls in checkErrorStateLoop; with the 500ms interval this gives
     * ANR_DUMP_TIMEOUT_MS = 500 * 40 = 20000ms, which is also the dedup window and the SIGQUIT
     * wait.
     */
    private static final int MAX_CHECK_COUNT = 40;
    /** 堆栈抓取等待超时，同时作为上报去重阈值（毫秒） */
    private static final int ANR_DUMP_TIMEOUT_MS = CHECK_ERROR_INTERVAL_MS * MAX_CHECK_COUNT;
    /**
     * Compared with when minus uptimeMillis, so the threshold is negative: a head message due at
     * uptime 10000 and checked at 13000 gives -3000, which is below -2000 and counts as blocked,
     * while -1500 does not.
     */
    private static final long FG_MSG_THRESHOLD_MS = -2000;

    // ═══════════ 状态变量 ═══════════

    private static Context sContext;
    /**
     * Read only at report and print time; every use is null-checked, so with no listener events
     * are dropped, though report still updates the dedup timestamp first.
     */
    private static AnrListener sListener;
    private static String sAnrTraceFilePath;
    private static String sPrintTraceFilePath;
    /**
     * Set by any constructor call and never cleared; printTrace uses it, together with the print
     * path, as its readiness check.
     */
    private static boolean hasInstance = false;
    /**
     * Guards start and stop so the native init runs once, until stop frees it.
     */
    private static boolean isInitialized = false;

    /**
     * Wall-clock time of the last accepted report; 0 means none yet, so the first report always
     * passes the 20000ms check because the elapsed value is the whole current epoch time.
     */
    private static long lastReportTime = 0;
    /** Guards the check and update of lastReportTime in report(). */
    private static final Object REPORT_LOCK = new Object();
    /**
     * The SIGQUIT path fills currentStackTrace and currentCgroup, the backtrace path fills
     * currentNativeBacktrace, and isMainThreadBlocked fills the two message fields; report reads
     * whatever was written last, so a backtrace report may carry a cgroup from an earlier SIGQUIT.
     */
    private static String currentStackTrace = "";
    private static String currentNativeBacktrace = "";
    private static long currentMessageWhen = 0;
    private static String currentMessageInfo = "";
    private static String currentCgroup = "";

    // ═══════════ 初始化 ═══════════

    static {
        // Loading in a static initializer binds the native methods on first use of the class; a
        // failure is only logged, so the class still initializes and the error shows up at the
        // first native call.
        try {
            System.loadLibrary("merit-trace-canary");
            Log.i(TAG, "libmerit-trace-canary loaded successfully");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Failed to load libmerit-trace-canary: " + e.getMessage());
        }
    }

    /**
     * 创建检测器，保存上下文与 trace 文件路径。
     * <p>
     * 注意：ANR 监控在 start() 中开始。
     * </p>
     *
     * @param context         Activity / Application 上下文
     * @param anrTraceFilePath   ANR Trace 文件路径
     * @param printTraceFilePath printTrace 回调写入的文件路径
     */
    public TxAnrDetector(Context context, String anrTraceFilePath, String printTraceFilePath) {
        // Keeps the application context so the static field does not hold the given Activity; each
        // new instance overwrites the context and both paths for all instances.
        sContext = context.getApplicationContext();
        sAnrTraceFilePath = anrTraceFilePath;
        sPrintTraceFilePath = printTraceFilePath;
        hasInstance = true;
        Log.i(TAG, "TxAnrDetector created, anrTracePath=" + anrTraceFilePath);
    }

    /**
     * 启动 ANR 监控，交由 native 层注册信号处理。
     */
    public void start() {
        // A second start only logs, so paths changed by a later constructor reach native only
        // after stop and start.
        if (isInitialized) {
            Log.w(TAG, "Already initialized");
            return;
        }
        nativeInitSignalAnrDetective(sAnrTraceFilePath, sPrintTraceFilePath);
        isInitialized = true;
        Log.i(TAG, "ANR monitoring 1.0.4 started (signal)");
    }

    /**
     * 停止 ANR 监控，交由 native 层释放资源。
     */
    public void stop() {
        // Without a prior start this does nothing, so the native free call follows only a matching
        // init.
        if (!isInitialized) return;
        nativeFreeSignalAnrDetective();
        isInitialized = false;
        Log.i(TAG, "ANR monitoring stopped");
    }

    /**
     * ANR 监控是否运行中。
     */
    public boolean isRunning() {
        return isInitialized;
    }

    /**
     * 设置 ANR 结果回调。
     */
    public void setAnrListener(AnrListener listener) {
        // Replaces the shared listener for all instances; passing null silences every callback.
        sListener = listener;
    }

    // ═══════════ SIGQUIT 路径（Signal 捕获）═══════════

    /**
     * SIGQUIT 信号被触发时由 native 层回调。
     * <p>
     * 新建线程抓取主线程堆栈和 cgroup，然后确认是否为真实 ANR；
     * 当前线程最多等待 20s。
     * </p>
     */
    private static synchronized void onANRDumped() {
        // Synchronized on the class, so overlapping SIGQUIT callbacks run one after another, each
        // waiting on its own dump thread.
        Log.i(TAG, "========== [onANRDumped] SIGQUIT 信号触发 ==========");
        // The latch makes this callback wait until the dump thread has captured the stack, read
        // the cgroup and run confirmRealAnr.
        CountDownLatch countDownLatch = new CountDownLatch(1);

        new Thread(() -> {
            long startTime = System.currentTimeMillis();
            currentStackTrace = getMainThreadStack();
            long stackTraceCost = System.currentTimeMillis() - startTime;
            Log.i(TAG, "[onANRDumped] 主线程堆栈耗时: " + stackTraceCost + "ms");

            currentCgroup = readCgroup();

            // When the main thread is not judged blocked, confirmRealAnr starts the polling thread
            // and returns, so the latch is released before that poll ends and this callback does
            // not wait for it.
            confirmRealAnr(true);
            countDownLatch.countDown();
        }, "TxAnr-DumpThread").start();

        try {
            // await returns when the latch reaches zero or after 20000ms, whichever comes first; a
            // timeout returns without logging, and in every case the dump thread keeps running.
            countDownLatch.await(ANR_DUMP_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "[onANRDumped] 等待超时");
        }
    }

    // ═══════════ Native Backtrace 路径 ═══════════

    /**
     * Native Backtrace 被触发时由 native 层回调。
     * <p>
     * 20s 内已上报则跳过；否则记录主线程堆栈并在当前线程中确认是否为真实 ANR。
     * </p>
     */
    private static void onNativeBacktraceDumped() {
        Log.i(TAG, "========== [onNativeBacktraceDumped] Debugger 信号触发 ==========");

        // Same 20000ms window as report, checked early so that a backtrace arriving soon after any
        // report skips the capture entirely; report repeats the check under its lock.
        if (System.currentTimeMillis() - lastReportTime < ANR_DUMP_TIMEOUT_MS) {
            Log.i(TAG, "[onNativeBacktraceDumped] 近期已上报，跳过");
            return;
        }

        // Holds the main thread's Java stack from getMainThreadStack, taken on the calling thread;
        // report sends it for this path.
        currentNativeBacktrace = getMainThreadStack();
        Log.i(TAG, "[onNativeBacktraceDumped] 已记录");

        // Passing false routes any later report to onNativeBacktraceDetected, with
        // currentNativeBacktrace as its stack.
        confirmRealAnr(false);
    }

    // ═══════════ printTrace 路径（主动触发）═══════════

    /**
     * printTrace 主动触发时的回调。
     * <p>
     * 调用 {@link #printTrace()} 后由 native 层回调此方法，
     * 从 printTraceFilePath 读取 trace 内容并传递给 AnrListener。
     * </p>
     */
    private static void onPrintTrace() {
        Log.i(TAG, "[onPrintTrace] printTraceCallback 触发");
        try {
            // A missing file ends the call with no callback; other read errors are caught below
            // and only logged.
            File traceFile = new File(sPrintTraceFilePath);
            if (!traceFile.exists()) return;

            StringBuilder sb = new StringBuilder();
            // The file is decoded as UTF-8 and rejoined with a newline after every line, so lines
            // a and b yield "a\nb\n".
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(new FileInputStream(traceFile), "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }
            br.close();

            // The listener runs on whichever thread invoked this callback.
            if (sListener != null) {
                sListener.onPrintTraceReady(sb.toString());
            }
        } catch (Exception e) {
            Log.e(TAG, "[onPrintTrace] 异常: " + e.getMessage());
        }
    }

    // ═══════════ ANR 确认 ═══════════

    /**
     * 确认是否为真实 ANR。
     * <p>
     * 若主线程队首消息已延迟超过 2000ms（阻塞），直接上报；
     * 否则在新线程中轮询等待 ProcessErrorState 出现（condition==2）。
     * </p>
     *
     * @param isSigQuit 是否来自 SIGQUIT 路径（true=SIGQUIT, false=NativeBacktrace）
     */
    private static void confirmRealAnr(boolean isSigQuit) {
        // The blocked check is a single reflective read, so it runs first; polling starts only
        // when it answers no.
        boolean mainThreadBlocked = isMainThreadBlocked();
        if (mainThreadBlocked) {
            report(false, isSigQuit);
        } else {
            // Polling gets its own thread so the caller, including the SIGQUIT dump thread,
            // returns without waiting up to 20000ms.
            new Thread(() -> {
                checkErrorStateLoop(isSigQuit);
            }, "TxAnr-CheckState").start();
        }
    }

    /**
     * 检测主线程是否因消息队列卡顿而阻塞。
     * <p>
     * 通过反射访问主线程 MessageQueue 的 mMessages 字段，检查队首消息的 when 值。
     * 若 when < 当前 uptimeMillis - 2秒，说明主线程消息处理卡住。
     * </p>
     */
    private static boolean isMainThreadBlocked() {
        try {
            Looper mainLooper = Looper.getMainLooper();
            MessageQueue queue = mainLooper.getQueue();
            // mMessages is the private head of the queue's message list; any reflection failure,
            // such as a missing field or denied access, ends in false.
            Field messagesField = queue.getClass().getDeclaredField("mMessages");
            messagesField.setAccessible(true);
            Message mMessages = (Message) messagesField.get(queue);
            if (mMessages != null) {
                currentMessageInfo = mMessages.toString();
                long when = mMessages.getWhen();
                // A message queued at the front has when 0 and no due time to compare, so it never
                // counts as blocked.
                if (when == 0) return false;
                long timeNow = SystemClock.uptimeMillis();
                // Signed offset in ms, where negative means overdue; an empty queue leaves the
                // previous value and message info in place.
                currentMessageWhen = when - timeNow;
                boolean result = currentMessageWhen < FG_MSG_THRESHOLD_MS;
                Log.i(TAG, "currentMessageWhen " + currentMessageWhen + " return " + result);
                return result;
            }
        } catch (Exception e) {
            Log.e(TAG, "[isMainThreadBlocked] 异常: " + e.getMessage());
        }
        return false;
    }

    /**
     * 循环检查 ProcessErrorState，等待确认 ANR。
     * <p>
     * 每 500ms 检查一次，最多 40 次（~20秒）。
     * 每次调用 Context.getSystemService(ACTIVITY_SERVICE).getProcessesInErrorState()，
     * 遍历寻找本进程 condition==2 的条目。
     * </p>
     */
    private static void checkErrorStateLoop(boolean isSigQuit) {
        int checkCount = 0;
        // One check per pass, with a sleep only after a miss, so a hit on the third check reports
        // about 1000ms after the loop starts.
        while (checkCount < MAX_CHECK_COUNT) {
            checkCount++;
            try {
                if (checkProcessErrorState()) {
                    report(true, isSigQuit);
                    return;
                }
                Thread.sleep(CHECK_ERROR_INTERVAL_MS);
            } catch (Exception e) {
                // Any exception, including an interrupt during sleep, ends polling early; the log
                // below shows how many checks ran.
                break;
            }
        }
        Log.w(TAG, "[checkErrorStateLoop] 未确认 ANR (" + checkCount + " 次检查)");
    }

    /**
     * 检查本进程是否在 ActivityManager 的 ProcessErrorState 列表中。
     *
     * @return true 表示发现了 ANR 状态
     */
    private static boolean checkProcessErrorState() {
        try {
            if (sContext == null) return false;
            ActivityManager am = (ActivityManager)
                    sContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.ProcessErrorStateInfo> errors =
                    am.getProcessesInErrorState();
            // getProcessesInErrorState returns null rather than an empty list when no process is
            // in an error state.
            if (errors == null) return false;
            for (ActivityManager.ProcessErrorStateInfo info : errors) {
                // Only an entry with this pid and the NOT_RESPONDING condition counts; a crashed
                // entry for this process, or any entry for another process, is ignored.
                if (info.pid == android.os.Process.myPid()
                        && info.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "[checkProcessErrorState] 异常: " + e.getMessage());
        }
        return false;
    }

    // ═══════════ 上报（去重版）═══════════

    /**
     * 上报 ANR 结果。
     * <p>
     * 使用 lastReportTime 做时间去重：距离上次上报不足 20s 则跳过。
     * </p>
     *
     * @param isProcessErrorState 是否来自 ProcessErrorState 确认
     * @param isSigQuit           是否来自 SIGQUIT 路径
     */
    private static void report(boolean isProcessErrorState, boolean isSigQuit) {
        try {
            // The check and the update share one lock, so the dump thread and a polling thread
            // cannot both pass at once; with the last report at 100000ms, a call at 115000 is
            // skipped and one at 121000 goes through.
            synchronized (REPORT_LOCK) {
                if (System.currentTimeMillis() - lastReportTime < ANR_DUMP_TIMEOUT_MS) {
                    Log.i(TAG, "[report] 近期已上报，跳过");
                    return;
                }
                lastReportTime = System.currentTimeMillis();
            }

            // The listener runs outside the lock, so a slow callback does not hold up other report
            // calls; its exceptions are caught below and logged.
            if (sListener != null) {
                // The flag picks both the callback and the stack field; the six-argument AnrData
                // constructor marks the data as coming from SIGQUIT, and the other call passes
                // false.
                if (isSigQuit) {
                    sListener.onAnrDetected(new AnrData(currentStackTrace, currentMessageInfo,
                            currentMessageWhen, isProcessErrorState, currentCgroup,
                            System.currentTimeMillis()));
                } else {
                    sListener.onNativeBacktraceDetected(new AnrData(currentNativeBacktrace, currentMessageInfo,
                            currentMessageWhen, isProcessErrorState, currentCgroup,
                            System.currentTimeMillis(), false));
                }
            }
            Log.e(TAG, "========== ANR 上报完成 ==========");
        } catch (Exception e) {
            Log.e(TAG, "[report] 异常: " + e.getMessage());
        }
    }

    // ═══════════ 工具 ═══════════

    /**
     * 获取主线程当前堆栈。
     */
    public static String getMainThreadStack() {
        StringBuilder sb = new StringBuilder();
        // Thread.getStackTrace on another thread returns a snapshot that may be empty; each frame
        // becomes one line.
        StackTraceElement[] stackTrace = Looper.getMainLooper().getThread().getStackTrace();
        for (StackTraceElement element : stackTrace) {
            sb.append(element.toString()).append("\n");
        }
        return sb.toString();
    }

    /**
     * 读取当前进程的 cgroup 信息。
     * @return Cgroup 信息字符串
     */
    private static String readCgroup() {
        StringBuilder sb = new StringBuilder();
        try {
            // Reads this process's cgroup lines; on any error it returns the text gathered so far,
            // which may be empty.
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream("/proc/self/cgroup")));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
        } catch (Exception e) {
            // ignore
        }
        return sb.toString();
    }

    /**
     * 确保目录存在，如果不存在则创建。
     */
    private static void ensureDirExists(String filePath) {
        if (filePath == null || filePath.isEmpty()) return;
        File file = new File(filePath);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 请求 native 层输出当前进程堆栈，结果通过 onPrintTraceReady 回调。
     */
    public void printTrace() {
        // Checks the stored path and the instance flag rather than isInitialized; the trace text
        // reaches the listener only through onPrintTrace, which reads the same path.
        if (hasInstance && sPrintTraceFilePath != null && !sPrintTraceFilePath.isEmpty()) {
            nativePrintTrace();
            Log.i(TAG, "printTrace: 已发送 SIGQUIT 请求");
            return;
        }
        Log.e(TAG, "printTrace: 未初始化或路径未设置");
    }

    // ═══════════ 内部类 ═══════════

    /**
     * ANR 事件的完整信息。
     */
    public static class AnrData {
        public final String mainThreadStackTrace;
        public final String messageInfo;
        /**
         * Offset of the head message's due time from uptime at the moment of the check, in ms;
         * negative means overdue, as in isMainThreadBlocked.
         */
        public final long messageWhen;
        public final boolean fromProcessErrorState;
        public final String cgroup;
        public final long timestamp;
        public final boolean fromSigQuit;//true=SIGQUIT, false=NativeBacktrace

        /**
         * Six-argument form used by the SIGQUIT path; it delegates with fromSigQuit set to true.
         */
        public AnrData(String mainThreadStackTrace,
                       String messageInfo,
                       long messageWhen,
                       boolean fromProcessErrorState,
                       String cgroup,
                       long timestamp) {
            this(mainThreadStackTrace, messageInfo, messageWhen, fromProcessErrorState, cgroup, timestamp, true);
        }

        public AnrData(String mainThreadStackTrace,
                       String messageInfo,
                       long messageWhen,
                       boolean fromProcessErrorState,
                       String cgroup,
                       long timestamp,
                       boolean fromSigQuit) {
            this.mainThreadStackTrace = mainThreadStackTrace;
            this.messageInfo = messageInfo;
            this.messageWhen = messageWhen;
            this.fromProcessErrorState = fromProcessErrorState;
            this.cgroup = cgroup;
            this.timestamp = timestamp;
            this.fromSigQuit = fromSigQuit;
        }

        /**
         * 生成可读的上报文本（含完整堆栈信息）。
         */
        public String generateReport() {
            StringBuilder sb = new StringBuilder();
            // substring(0, 39) cuts the long rule string down to a fixed separator of 39
            // characters.
            sb.append("══════════════════════════════════════════════════════════════════════════════════════".substring(0, 39)).append("\n");
            sb.append("       ANR 检测报告\n");
            sb.append("══════════════════════════════════════════════════════════════════════════════════════".substring(0, 39)).append("\n");
            sb.append("来源: ").append(fromSigQuit ? "SIGQUIT" : "Native Backtrace").append("\n");
            // Each call creates a new SimpleDateFormat, which turns the epoch-millisecond
            // timestamp into text using the device's default time zone and locale.
            sb.append("时间: ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
                    .format(new Date(timestamp))).append("\n");
            sb.append("确认方式: ").append(fromProcessErrorState
                    ? "ProcessErrorState" : "主线程阻塞检测").append("\n");
            sb.append("消息时间差: ").append(messageWhen).append("ms\n");
            // trim drops the trailing newline that readCgroup appends after every line.
            sb.append("CGroup: ").append(cgroup.trim()).append("\n");
            sb.append("──────────────────────────────────────────────────────────────────────────────────────".substring(0, 39)).append("\n");
            sb.append("[MessageQueue 信息]\n");
            sb.append(messageInfo).append("\n");
            sb.append("──────────────────────────────────────────────────────────────────────────────────────".substring(0, 39)).append("\n");
            sb.append("[主线程 Java 堆栈]\n");
            sb.append(mainThreadStackTrace).append("\n");
            sb.append("══════════════════════════════════════════════════════════════════════════════════════".substring(0, 39)).append("\n");
            return sb.toString();
        }
    }

    /**
     * ANR 事件监听器。
     */
    public interface AnrListener {
        /**
         * SIGQUIT 路径检测到 ANR 时回调。
         */
        void onAnrDetected(AnrData data);

        /**
         * Native Backtrace 路径检测到 ANR 时回调。
         */
        default void onNativeBacktraceDetected(AnrData data) {
        }

        /**
         * 主线程卡住时回调主线程堆栈。
         */
        default void onMainThreadStuck(String mainThreadStack) {
        }

        /**
         * printTrace 主动触发后，回调读取 printTraceFilePath 的内容。
         *
         * @param traceContent 堆栈信息文本
         */
        default void onPrintTraceReady(String traceContent) {
        }
    }
}
