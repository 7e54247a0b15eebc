/*
 * Moves cached ActionInfo events into ActionDatabase and uploads stored rows through LogUploader,
 * all on one single-thread scheduled executor. checkunSubmit schedules a repeating pass that does
 * three things: it moves aged cache entries into the database, waits six seconds if
 * waitNativeCrash is set, and then fetches rows by a time cutoff, registers their ids in
 * submittingIds and submits each one with a 500 ms pause. cannel cancels the future and sets
 * cancelled, which makes a running pass skip its remaining rows. It then queues a task that writes
 * every cache entry with a positive repeatCount to the database. reNumSubmit builds a task that
 * resends rows for the ids still tracked, and release shuts the executor down, after which
 * scheduleTask and execTask return false.
 */
package com.calsavo.statistics.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.google.gson.reflect.TypeToken;
import com.calsavo.statistics.MeritActionParam;
import com.calsavo.statistics.bean.LRUCache;
import com.calsavo.statistics.bean.TempData;
import com.calsavo.statistics.bean.request.PackageBean;
import com.calsavo.statistics.callback.Callback;
import com.calsavo.statistics.database.ActionDatabase;
import com.calsavo.statistics.database.ActionInfo;
import com.calsavo.statistics.upload.LogUploader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ActionSubmitter {

    /**
     * Seconds between passes, default 60. The pass reads it again for each age check, but the
     * repeat period is read only once, when checkunSubmit schedules the task. Because the field is
     * static, a change reaches every instance.
     */
    public static int sendIntervalSec = 60;

    public static int getSendInterval() {
        return sendIntervalSec;
    }

    /**
     * Row ids of the running batch, each mapped to false. An id is added before its upload and
     * removed on success, on failure, or when a cancelled pass skips it. reNumSubmit joins the
     * keys that are left.
     */
    public ConcurrentHashMap submittingIds = new ConcurrentHashMap();

    /**
     * Cache of pending events, with each value cast to ActionInfo. Both cannel and the pass
     * iterate and remove entries while holding the monitor of actionCache.cache.
     */
    public volatile LRUCache actionCache = new LRUCache(10);

    /**
     * When true, each pass sleeps 6 s after the cache flush and before it reads rows to upload.
     */
    public volatile AtomicBoolean waitNativeCrash = new AtomicBoolean(false);

    /**
     * Set by cannel and cleared when the next pass starts. A running pass checks it for each row,
     * and once it is true the pass drops ids instead of uploading them.
     */
    public volatile AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * Reset only at the very end of a pass body, so a pass paused in one of its sleeps still
     * counts as running.
     */
    public volatile AtomicBoolean submitRunning = new AtomicBoolean(false);

    /**
     * A single thread runs both the repeating pass and the flush tasks from cannel, so a flush
     * queued during a pass starts only after that pass returns. cancel(true) interrupts this
     * thread, but the sleeps catch the interrupt, so the pass actually stops through the cancelled
     * flag.
     */
    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Future of the latest repeating task. scheduleTask replaces it, and checkunSubmit treats a
     * null or done future as free to reschedule.
     */
    public ScheduledFuture scheduledFuture;

    /**
     * Does nothing if no pass was ever scheduled. Cancelling the future does not halt a body that
     * is already running, so cancelled is also set. The flush goes through execTask and is skipped
     * if release has already shut the executor down.
     */
    public void cannel(final Context context) {
        if (scheduledFuture != null) {
            if (!scheduledFuture.isCancelled()) {
                scheduledFuture.cancel(true);
            }
            if (!scheduledFuture.isCancelled()) {
                scheduledFuture.cancel(true);
            }
            LogUtils.showLogE("cannel!!!!!!");
            cancelled.set(true);

            if (actionCache != null && actionCache.getCurrentSize() > 0) {
                execTask(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<ActionInfo> list = new ArrayList<>();
                        synchronized (actionCache.cache) {
                            Iterator<Map.Entry<String, Object>> it = actionCache.cache.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry<String, Object> entry = it.next();
                                ActionInfo info = (ActionInfo) entry.getValue();
                                // Only entries with repeatCount above 0 are moved; the other
                                // entries stay in the cache.
                                if (info.repeatCount > 0) {
                                    if (!TextUtils.isEmpty(info.ext)) {
                                        // ext holds JSON with escaped quotes. The placeholder
                                        // count 1 is replaced with the real count, so with
                                        // repeatCount 5 the text \"repeatCount\":\"1\" becomes
                                        // \"repeatCount\":\"5\". Any other text is left as it is.
                                        info.ext = info.ext.replace("\\\"repeatCount\\\":\\\"1\\\"", "\\\"repeatCount\\\":\\\"" + info.repeatCount + "\\\"");
                                    }
                                    list.add(info);
                                    // Removing the entry under the lock means a later pass or
                                    // flush cannot insert it a second time.
                                    it.remove();
                                }
                            }
                        }

                        // Database inserts run after the lock is released, so other users of the
                        // cache do not wait on these writes.
                        for (ActionInfo bean : list) {
                            ActionDatabase.getInstance(context).insert(bean);
                        }
                        LogUtils.showLogI("cannel insert to db " + list.size());
                    }
                });
            }
        }
    }


    public Runnable cannelTask() {
        return new Runnable() {
            @Override
            public void run() {

            }
        };
    }


    /**
     * Schedules the pass only when no future exists or the last one is done, and no pass body is
     * running unless cannel cut it. Otherwise it only logs. The first run is after delaySec, then
     * every getSendInterval() seconds, read once here.
     */
    public void checkunSubmit(final Context context, int delaySec) {

        LogUtils.showLogE("checkunSubmit delaySec " + delaySec);
        if (scheduledFuture == null || (scheduledFuture != null && scheduledFuture.isDone())) {
            // A pass cut by cannel may still be running; the new one runs after it on the single
            // thread.
            if (!submitRunning.get() || cancelled.get()) {
                LogUtils.showLogE("checkunSubmit scheduleTask");
                scheduleTask(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing cancelled when the pass starts lets it upload again, while a
                        // pass cut by cannel goes on skipping its rows.
                        cancelled.set(false);
                        // While this flag is set, checkunSubmit will not schedule a second task
                        // unless cannel has cut this one.
                        // Every Throwable below is caught, so the reset at the end is always
                        // reached and scheduleAtFixedRate keeps repeating.
                        submitRunning.set(true);
                        try {
                            if (actionCache != null && actionCache.getCurrentSize() > 0) {
                                try {
                                    long currentTime = System.currentTimeMillis();

                                    ArrayList<ActionInfo> list = new ArrayList<>();
                                    synchronized (actionCache.cache) {
                                        Iterator<Map.Entry<String, Object>> it = actionCache.cache.entrySet().iterator();
                                        while (it.hasNext()) {
                                            Map.Entry<String, Object> entry = it.next();
                                            ActionInfo info = (ActionInfo) entry.getValue();
                                            if (info.repeatCount > 0) {
                                                // An entry qualifies once its age exceeds
                                                // interval*1000 - 500 ms, which is 59,500 ms at the
                                                // default 60 s. An entry added just after one pass
                                                // is therefore old enough at the next pass even if
                                                // that pass fires up to 500 ms early. Math.abs also
                                                // counts a time in the future as aged.
                                                if (Math.abs(currentTime - info.time) > (getSendInterval() * 1000 - 500)) {
                                                    if (!TextUtils.isEmpty(info.ext)) {
                                                        // Same repeatCount placeholder rewrite as in cannel.
                                                        info.ext = info.ext.replace("\\\"repeatCount\\\":\\\"1\\\"", "\\\"repeatCount\\\":\\\"" + info.repeatCount + "\\\"");
                                                    }
                                                    list.add(info);
                                                    it.remove();
                                                }

                                            }
                                        }
                                    }
                                    // The inserts run outside the lock. If any step of the flush
                                    // throws, the error is swallowed and the pass still goes on to
                                    // the upload step.
                                    for (ActionInfo bean : list) {
                                        ActionDatabase.getInstance(context).insert(bean);
                                    }
                                } catch (Throwable e) {
                                }
                            }

                            try {
                                if (waitNativeCrash.get()) {
                                    try {
                                        LogUtils.showLogE("sleep wait for nativecrash report!!!");
                                        Thread.sleep(1000 * 6);
                                    } catch (Throwable e) {
                                    }
                                }
                            } catch (Throwable e) {
                            }

                            if (context != null) {
                                long currentTime = System.currentTimeMillis();

                                LogUtils.showLogE("checkunSubmit start " + currentTime);
                                // Uses the same cutoff as the cache step, now minus 59,500 ms at
                                // the default interval, and passes an empty string as the first
                                // argument.
                                final ArrayList<ActionInfo> actionInfoList = ActionDatabase.getInstance(context).getActionInfo("", currentTime - (getSendInterval() * 1000 - 500));
                                if (actionInfoList.size() > 0) {
                                    LogUtils.showLogE("checkunSubmit size" + actionInfoList.size());

                                    // Every id in the batch is registered before any upload
                                    // starts, so reNumSubmit sees the whole batch while uploads
                                    // are in progress. An id that is already present keeps its
                                    // existing entry.
                                    for (ActionInfo actionInfo : actionInfoList) {
                                        if (!submittingIds.containsKey(actionInfo.id)) {
                                            submittingIds.put(actionInfo.id, false);
                                        }
                                    }

                                    for (final ActionInfo info : actionInfoList) {
                                        // The check runs for each row, so cannel can stop a batch
                                        // partway through. Skipped ids leave submittingIds, and
                                        // their rows stay in the database because only a
                                        // successful upload deletes them.
                                        if (cancelled.get()) {
                                            submittingIds.remove(info.id);
                                        } else {
                                            // Base fields are the event id, name and data, plus
                                            // the row id and event type as text.
                                            ArrayMap map = new ArrayMap<>();
                                            map.put(MeritActionParam.EVENT_ID, info.eventId);
                                            map.put(MeritActionParam.EVENT_NAME, info.eventName);
                                            map.put(MeritActionParam.EVENT_DATA, info.eventData);
                                            map.put(MeritActionParam.TABLE_ID, String.valueOf(info.id));
                                            map.put(MeritActionParam.EVENT_TYPE, String.valueOf(info.eventType));

                                            try {
                                                //从info中提取 version
                                                if (!TextUtils.isEmpty(info.eventData)) {
                                                    // The pattern matches only at the start of
                                                    // eventData: for "version:1.2.3;..." game_version
                                                    // becomes 1.2.3. With no match or no eventData, the
                                                    // value saved under K_GAMEVERSION is used, or "" if
                                                    // none is saved. The result is written to a shared
                                                    // PackageBean field, so each row overwrites it.
                                                    Pattern pattern = Pattern.compile("^version:([\\d.]+)");
                                                    Matcher matcher = pattern.matcher(info.eventData);
                                                    if (matcher.find()) {
                                                        String game_version = matcher.group(1);
                                                        PackageBean.getInstance(context).game_version = game_version;
                                                    } else {
                                                        PackageBean.getInstance(context).game_version = PrefsHelper.getString(context, TempData.K_GAMEVERSION, "");
                                                    }

                                                } else {
                                                    PackageBean.getInstance(context).game_version = PrefsHelper.getString(context, TempData.K_GAMEVERSION, "");
                                                }

                                                if (!TextUtils.isEmpty(info.ext)) {
                                                    Type typeOfHashMap = new TypeToken<ArrayMap<String, Object>>() {
                                                    }.getType();
                                                    // ext keys are merged last, so they override
                                                    // base fields with the same key. If parsing fails,
                                                    // the error is logged and the row is still sent with
                                                    // the base fields.
                                                    map.putAll((ArrayMap<String, Object>) GsonUtils.getGson().fromJson(info.ext, typeOfHashMap));
                                                }
                                            } catch (Exception e) {
                                                LogUtils.showLogE("checkunSubmit extmap onCrash " + e.getMessage());
                                            }

                                            // The callbacks are the only place an id leaves the
                                            // batch after an upload. Success also deletes the row,
                                            // while a failed row stays in the database for a later
                                            // pass.
                                            LogUploader.syncSubmit(context, map, new Callback() {
                                                @Override
                                                public void onFailed(int nErrCode, String nErrMsg) {
                                                    //记录失败 从正在上传的记录中删除当前记录
                                                    submittingIds.remove(info.id);
                                                }

                                                @Override
                                                public void onSuccess(JSONObject data) {
                                                    //记录成功 成功是否要删除 从正在上传的记录中删除当前记录
                                                    submittingIds.remove(info.id);
                                                    ActionDatabase.getInstance(context).delete(String.valueOf(info.id));
                                                }
                                            }, false);
                                        }
                                        try {
                                            // The 500 ms pause follows every row, skipped rows
                                            // included, so a batch of 20 rows takes at least 10 s.
                                            Thread.sleep(500);
                                        } catch (Exception e) {

                                        }
                                    }

                                    if (cancelled.get()) {
                                        LogUtils.showLogE("checkunSubmit cannel()");
                                    }
                                }
                            }
                        } catch (Throwable e) {

                        }
                        submitRunning.set(false);

                    }
                }, delaySec, getSendInterval());
            } else {
                LogUtils.showLogE("scheduledFuture isExecute");
            }

        } else {
            LogUtils.showLogE("scheduledFuture isRuning");
        }

    }

    /**
     * Returns the task without running it; the caller must pass it to execTask or another
     * executor. Unlike the pass, this task does not check cancelled, does not pause between rows
     * and does not set game_version. Every Throwable inside it is swallowed.
     */
    public Runnable reNumSubmit(final Context context) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    if (context != null) {
                        //从上传率次以取出没有上传的记录出来进行重新上传
                        StringBuilder ids = new StringBuilder();
                        // The keys are joined with commas, for example 3,7,12. With no tracked ids
                        // an empty string is passed. Because ConcurrentHashMap key views are
                        // weakly consistent, ids that callbacks add or remove during the join may
                        // or may not appear.
                        Iterator<Long> keys = submittingIds.keySet().iterator();
                        while (keys.hasNext()) {
                            Long id = keys.next();
                            if (ids.length() > 0) {
                                ids.append(",");
                            }
                            ids.append(id);
                        }

                        ArrayList<ActionInfo> actionInfoList = ActionDatabase.getInstance(context).getActionInfoPassId(ids.toString());
                        if (actionInfoList.size() > 0) {
                            for (final ActionInfo info : actionInfoList) {
                                ArrayMap map = new ArrayMap<>();
                                map.put(MeritActionParam.EVENT_ID, info.eventId);
                                map.put(MeritActionParam.EVENT_NAME, info.eventName);
                                map.put(MeritActionParam.EVENT_DATA, info.eventData);
                                map.put(MeritActionParam.TABLE_ID, String.valueOf(info.id));
                                map.put(MeritActionParam.EVENT_TYPE, String.valueOf(info.eventType));

                                try {
                                    if (!TextUtils.isEmpty(info.ext)) {
                                        Type typeOfHashMap = new TypeToken<ArrayMap<String, Object>>() {
                                        }.getType();
                                        map.putAll((ArrayMap<String, Object>) GsonUtils.getGson().fromJson(info.ext, typeOfHashMap));
                                    }
                                } catch (Exception e) {
                                    LogUtils.showLogE("reNumSubmit extmap onCrash " + e.getMessage());
                                }

                                // The id is removed after either outcome, so a row that fails here
                                // is retried only if a later pass registers it again.
                                LogUploader.syncSubmit(context, map, new Callback() {
                                    @Override
                                    public void onFailed(int nErrCode, String nErrMsg) {
                                        //记录失败 从正在上传的记录中删除当前记录
                                        submittingIds.remove(info.id);
                                    }

                                    @Override
                                    public void onSuccess(JSONObject data) {
                                        //记录成功 成功是否要删除 从正在上传的记录中删除当前记录
                                        submittingIds.remove(info.id);
                                        ActionDatabase.getInstance(context).delete(String.valueOf(info.id));
                                    }
                                }, false);
                            }
                        }
                    }
                } catch (Throwable e) {

                }
            }
        };
    }


    /**
     * Shuts down without waiting. The running pass finishes, the repeating schedule is dropped by
     * the default ScheduledThreadPoolExecutor policy, and an already queued flush still runs. The
     * executor field is final, so this instance cannot schedule again.
     */
    public void release() {
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }


    //延时执行
    public final boolean scheduleTask(Runnable command, long initialDelay, long time) {
        try {
            if (executor != null && !executor.isShutdown()) {
                scheduledFuture = executor.scheduleAtFixedRate(command, initialDelay, time, TimeUnit.SECONDS);//延时 initialDelay 秒后  执行 time 秒 重复执行
                return true;
            } else {
                return false;
            }
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Queues a one-off task on the same thread. It returns false instead of throwing when the
     * executor is shut down or rejects the task.
     */
    public final boolean execTask(Runnable command) {
        try {
            if (executor != null && !executor.isShutdown()) {
                executor.execute(command);
                return true;
            } else {
                return false;
            }
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Gives static access to an instance's cancelled flag; a null submitter throws
     * NullPointerException.
     */
    public static AtomicBoolean getCancelled(ActionSubmitter submitter) {
        return submitter.cancelled;
    }
}
