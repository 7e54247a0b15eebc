/*
 * Turns ANR callbacks from TxAnrDetector into anr_log event maps and hands them to
 * MeritAction.postUnityLuaException, which deduplicates, stores and uploads them. The two data
 * callbacks build the map on the detector's calling thread. onMainThreadStuck queues an
 * AnrStackTask, which reads meritAction and context back from this object.
 */
package com.calsavo.statistics;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.calsavo.anr.TxAnrDetector;
import com.calsavo.statistics.util.DeviceInfo;
import com.calsavo.statistics.util.LogUtils;

public class AnrReporter implements TxAnrDetector.AnrListener {
    public final MeritAction meritAction;
    public final Context context;

    public AnrReporter(MeritAction meritAction, Context context) {
        this.meritAction = meritAction;
        this.context = context;
    }

    @Override
    public void onAnrDetected(TxAnrDetector.AnrData anrData) {
        try {
            LogUtils.showLogI("onAnrDetected: " + anrData.mainThreadStackTrace);
            final ArrayMap<String, Object> map = new ArrayMap<>();
            map.put(MeritActionParam.EVENT_ID, "ANR_EXCEPTION");
            // The name is the prefix plus the digest of the stack, so identical stacks share a
            // name. A null or empty stack gets the bare prefix and skips getMD5.
            map.put(MeritActionParam.EVENT_NAME, !TextUtils.isEmpty(anrData.mainThreadStackTrace) ? "ANR_EXCEPTION" + DeviceInfo.getMD5(anrData.mainThreadStackTrace, false) : "ANR_EXCEPTION");
            map.put(MeritActionParam.EVENT_TYPE, "anr_log");
            // postUnityLuaException drops the event when this data is empty, so an ANR without a
            // stack is never reported.
            map.put(MeritActionParam.EVENT_DATA, anrData.mainThreadStackTrace);
            meritAction.postUnityLuaException(context, map);

        } catch (Throwable e) {
            LogUtils.showLogE("onAnrDetected:" + e.getMessage());
        }
    }

    @Override
    public void onNativeBacktraceDetected(final TxAnrDetector.AnrData anrData) {
        try {
            final ArrayMap<String, Object> map = new ArrayMap<>();
            map.put(MeritActionParam.EVENT_ID, "ANR_EXCEPTION");
            map.put(MeritActionParam.EVENT_NAME, !TextUtils.isEmpty(anrData.mainThreadStackTrace) ? "ANR_EXCEPTION" + DeviceInfo.getMD5(anrData.mainThreadStackTrace, false) : "ANR_EXCEPTION");
            map.put(MeritActionParam.EVENT_TYPE, "anr_log");
            map.put(MeritActionParam.EVENT_DATA, anrData.mainThreadStackTrace);
            meritAction.postUnityLuaException(context, map);
        } catch (Throwable e) {
            LogUtils.showLogE("onNativeBacktraceDetected:" + e.getMessage());
        }
    }

    @Override
    public void onMainThreadStuck(final String stackData) {
        // stackData is not passed on. The task reads the stack again on a pool thread, so the
        // detector's thread only queues work.
        meritAction.fixedThreadPool.execute(new AnrStackTask(this));
    }

    @Override
    public void onPrintTraceReady(String traceContent) {

    }
}
