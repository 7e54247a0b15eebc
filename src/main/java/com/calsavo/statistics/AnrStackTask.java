/*
 * Runnable queued by AnrReporter.onMainThreadStuck. It captures the main thread's stack through
 * TxAnrDetector and reports it as an anr_log event through the reporter's MeritAction and context.
 */
package com.calsavo.statistics;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.calsavo.anr.TxAnrDetector;
import com.calsavo.statistics.util.DeviceInfo;
import com.calsavo.statistics.util.LogUtils;

public class AnrStackTask implements Runnable {
    public final AnrReporter reporter;

    public AnrStackTask(AnrReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        try {
            // Read when the task runs on the pool, so the stack may differ from the moment the
            // stall was detected.
            String stackData = TxAnrDetector.getMainThreadStack();
            LogUtils.showLogI("onMainThreadStuck: " + stackData);
            final ArrayMap<String, Object> map = new ArrayMap<>();
            map.put(MeritActionParam.EVENT_ID, "ANR_EXCEPTION");
            map.put(MeritActionParam.EVENT_NAME, !TextUtils.isEmpty(stackData) ? "ANR_EXCEPTION" + DeviceInfo.getMD5(stackData, false) : "ANR_EXCEPTION");
            map.put(MeritActionParam.EVENT_TYPE, "anr_log");
            map.put(MeritActionParam.EVENT_DATA, stackData);
            reporter.meritAction.postUnityLuaException(reporter.context, map);

        } catch (Throwable e) {
            LogUtils.showLogE("onMainThreadStuck:" + e.getMessage());
        }
    }
}
