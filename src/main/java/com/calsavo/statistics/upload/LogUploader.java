/*
 * Builds signed upload requests from an event map, posts them to the log client URL and stores
 * failed events in a local database so they can be replayed. submit and nodbsubmit queue a
 * PostTask on HttpDispatcher. Its PostCallback releases a replayed record's id from MeritAction's
 * submittingIds, forwards the result to the caller and reports the task finished to the
 * dispatcher. syncSubmit runs a SyncPostTask on the caller's thread or on a joined thread, and its
 * callback only stores failures and forwards results. A map carrying TABLE_ID is treated as a
 * replayed row: it is never inserted again, while a fresh event that fails is written as an
 * ActionInfo.
 */
package com.calsavo.statistics.upload;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.calsavo.statistics.MeritAction;
import com.calsavo.statistics.MeritActionParam;
import com.calsavo.statistics.bean.TempData;
import com.calsavo.statistics.bean.request.BaseRequestBean;
import com.calsavo.statistics.callback.Callback;
import com.calsavo.statistics.database.ActionDatabase;
import com.calsavo.statistics.database.ActionInfo;
import com.calsavo.statistics.http.HttpDispatcher;
import com.calsavo.statistics.net.HttpUtils;
import com.calsavo.statistics.net.ServerUrls;
import com.calsavo.statistics.net.ThreadUtils;
import com.calsavo.statistics.util.DeviceInfo;
import com.calsavo.statistics.util.GsonUtils;
import com.calsavo.statistics.util.LogUtils;
import com.calsavo.statistics.util.PrefsHelper;

import org.json.JSONObject;

public class LogUploader {

    /**
     * Queued unit of work built by submit. It holds the caller's map by reference, so after the
     * send a failure can read that map and strip fields from it.
     */
    public static class PostTask implements Runnable {

        private final ArrayMap map;
        private final Context context;
        private final BaseRequestBean bean;
        private final Callback callback;
        /**
         * The resolved type, or login_before when the map had no EVENT_TYPE. It is copied onto a
         * stored row.
         */
        private final String eventType;

        public PostTask(ArrayMap map, Context context, BaseRequestBean bean, Callback callback, String eventType) {
            this.map = map;
            this.context = context;
            this.bean = bean;
            this.callback = callback;
            this.eventType = eventType;
        }

        @Override
        public void run() {
            if (map.containsKey(MeritActionParam.TABLE_ID)) {
                // TABLE_ID marks a row replayed from the database, and its value must be a decimal
                // String or this line throws out of run. The id is put in submittingIds before
                // sending and stays there until a callback or submit removes it.
                long db_id = Long.parseLong((String)map.get(MeritActionParam.TABLE_ID));
                LogUtils.showLogI(String.format("db id %d:%s is sync post", db_id, (String)map.get(MeritActionParam.EVENT_NAME)));

                if (MeritAction.getInstance().meritPoolUtil != null) {
                    MeritAction.getInstance().meritPoolUtil.submittingIds.put(db_id, Boolean.FALSE);
                    LogUtils.showLogE(String.format("db id %d Submit reTryMap size : %s "
                            , db_id, MeritAction.getInstance().meritPoolUtil.submittingIds.size()));
                }
            } else {
                LogUtils.showLogI(String.format("%s is sync post", (String)map.get(MeritActionParam.EVENT_NAME)));
            }

            // The task is passed twice: once as the owner of the map and the caller's callback,
            // and once as the Runnable that finished() must receive, which is the same object
            // submit enqueued.
            HttpUtils.httpsSyncPost(ServerUrls.LOG_CLIENT_URL(context), GsonUtils.toJson(bean), new PostCallback(this, this));
        }
    }

    /**
     * Ends a queued post on both outcomes: it releases the id, notifies the caller and then frees
     * the dispatcher.
     */
    private static class PostCallback implements Callback {

        private final PostTask postTask;
        private final Runnable task;

        private PostCallback(PostTask postTask, Runnable task) {
            this.postTask = postTask;
            this.task = task;
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // For a fresh event TABLE_ID is absent, so parseLong gets null and throws
                // NumberFormatException. The catch then skips the release, and the same catch
                // covers a missing pool.
                long db_id = Long.parseLong((String)postTask.map.get(MeritActionParam.TABLE_ID));
                if (MeritAction.getInstance().meritPoolUtil != null) {
                    MeritAction.getInstance().meritPoolUtil.submittingIds.remove(Long.valueOf(db_id));
                }
            } catch (Throwable e) {
            }

            if (postTask.callback != null)
                postTask.callback.onSuccess(response);

            // Runs after the caller's callback on both success and failure, so the dispatcher
            // learns the task ended only once the caller has been told.
            HttpDispatcher.getInstance().finished(task);
        }

        @Override
        public void onFailed(int code, String message) {
            if (postTask.map != null) {
                // A replayed record already exists in the database, so it is only released from
                // submittingIds, never inserted again.
                if (postTask.map.containsKey(MeritActionParam.TABLE_ID)) {
                    LogUtils.showLogE(
                            "submit onFailure map has tableid " + String.valueOf(postTask.map.get(MeritActionParam.TABLE_ID)));

                    try {
                        long db_id = Long.parseLong((String)postTask.map.get(MeritActionParam.TABLE_ID));

                        if (MeritAction.getInstance().meritPoolUtil != null) {
                            MeritAction.getInstance().meritPoolUtil.submittingIds.remove(Long.valueOf(db_id));
                        }
                    } catch (Throwable e) {
                    }
                } else {
                    // Without a context nothing is stored, but the caller is still told about the
                    // failure.
                    if (postTask.context != null) {
                        // NOTRY, set by nodbsubmit, makes a failed fresh event get dropped instead
                        // of stored.
                        if (!postTask.map.containsKey(MeritActionParam.NOTRY)) {
                            ActionInfo info = new ActionInfo();
                            info.eventId = (String)postTask.map.get(MeritActionParam.EVENT_ID);
                            info.eventName = (String)postTask.map.get(MeritActionParam.EVENT_NAME);
                            info.eventData = (String)postTask.map.get(MeritActionParam.EVENT_DATA);
                            info.eventType = postTask.eventType;
                            postTask.map.remove(MeritActionParam.NOTRY);
                            // These fields go into their own columns. Whatever stays in the
                            // caller's map becomes ext, so the caller's map is changed.
                            postTask.map.remove(MeritActionParam.EVENT_ID);
                            postTask.map.remove(MeritActionParam.EVENT_NAME);
                            postTask.map.remove(MeritActionParam.EVENT_DATA);

                            try {
                                // If serialization fails, the row is still inserted without
                                // ext.
                                info.ext = GsonUtils.getGson().toJson(postTask.map);
                            } catch (Exception e) {
                            }
                            // Example: a map of event_id e1, event_name n, event_data d, ext1 x
                            // and event_type t gives a row with eventId e1, eventName n, eventData
                            // d, eventType t, and ext holding only ext1 and event_type.
                            ActionDatabase.getInstance(postTask.context).insert(info);
                        }
                    }
                }
            }

            if (postTask.callback != null)
                postTask.callback.onFailed(code, message);

            HttpDispatcher.getInstance().finished(task);
        }
    }

    /**
     * Blocking send. Unlike PostTask, it does not touch submittingIds or HttpDispatcher.
     */
    private static class SyncPostTask implements Runnable {
        private final ArrayMap map;
        private final Context context;
        private final BaseRequestBean bean;
        private final Callback callback;
        private final String eventType;

        public SyncPostTask(ArrayMap map, Context context, BaseRequestBean bean, Callback callback, String eventType) {
            this.map = map;
            this.context = context;
            this.bean = bean;
            this.callback = callback;
            this.eventType = eventType;
        }

        @Override
        public void run() {
            if (map.containsKey(MeritActionParam.TABLE_ID)) {
                LogUtils.showLogI(String.format("db id %s:%s is sync post", (String)map.get(MeritActionParam.TABLE_ID)
                        , (String)map.get(MeritActionParam.EVENT_NAME)));
            } else {
                LogUtils.showLogI(String.format("%s is sync post", (String)map.get(MeritActionParam.EVENT_NAME)));
            }

            // The callback gets only this task. No dispatcher is involved, so nothing has to be
            // marked finished.
            HttpUtils.httpsSyncPost(ServerUrls.LOG_CLIENT_URL(context), GsonUtils.toJson(bean), new SyncPostCallback(this));
        }
    }

    private static class SyncPostCallback implements Callback {
        private final SyncPostTask syncPostTask;

        private SyncPostCallback(SyncPostTask syncPostTask) {
            this.syncPostTask = syncPostTask;
        }

        @Override
        public void onSuccess(JSONObject response) {
            if (syncPostTask.callback != null)
                syncPostTask.callback.onSuccess(response);
        }

        @Override
        public void onFailed(int code, String message) {
            // Unlike PostCallback, NOTRY is not checked here, so every fresh event that fails is
            // stored. NOTRY is only removed so it stays out of ext.
            if (!syncPostTask.map.containsKey(MeritActionParam.TABLE_ID)) {
                ActionInfo info = new ActionInfo();
                info.eventId = (String)syncPostTask.map.get(MeritActionParam.EVENT_ID);
                info.eventName = (String)syncPostTask.map.get(MeritActionParam.EVENT_NAME);
                info.eventData = (String)syncPostTask.map.get(MeritActionParam.EVENT_DATA);
                info.eventType = syncPostTask.eventType;

                syncPostTask.map.remove(MeritActionParam.NOTRY);
                syncPostTask.map.remove(MeritActionParam.EVENT_ID);
                syncPostTask.map.remove(MeritActionParam.EVENT_NAME);
                syncPostTask.map.remove(MeritActionParam.EVENT_DATA);

                try {
                    info.ext = GsonUtils.getGson().toJson(syncPostTask.map);
                } catch (Exception e) {
                }

                ActionDatabase.getInstance(syncPostTask.context).insert(info);
            }

            if (syncPostTask.callback != null)
                syncPostTask.callback.onFailed(code, message);
        }
    }

    /**
     * Signs and queues an asynchronous upload. Values under TABLE_ID, EVENT_TYPE, EVENT_ID,
     * EVENT_NAME and EVENT_DATA must be Strings when present, because each is cast to String.
     */
    public static void submit(Context context, ArrayMap<String, Object> map, Callback callback) {
        // TempData values are reloaded from preferences only while they are empty, so once set
        // they are reused by later calls.
        if (TextUtils.isEmpty(TempData.gameName)) {
            TempData.gameName = PrefsHelper.getString(context, TempData.K_GAMENAME, "");
        }

        if (TextUtils.isEmpty(TempData.gameKey)) {
            TempData.gameKey = PrefsHelper.getString(context, TempData.K_GAMEKEY, "");
        }

        // The event is dropped without a callback only when both values are empty. A replayed
        // record is released from submittingIds so it can be retried later.
        if (TextUtils.isEmpty(TempData.gameName) && TextUtils.isEmpty(TempData.gameKey)) {

            try {
                long db_id = Long.parseLong((String)map.get(MeritActionParam.TABLE_ID));

                if (MeritAction.getInstance().meritPoolUtil != null) {
                    MeritAction.getInstance().meritPoolUtil.submittingIds.remove(Long.valueOf(db_id));
                }
            } catch (Throwable e) {
            }

            return;
        }

        BaseRequestBean bean = new BaseRequestBean().create(context);
        // Whole seconds: 1234567890123 ms becomes 1234567890.
        long timestamp = System.currentTimeMillis() / 1000L; // 时间戳 10位
        // If EVENT_TYPE is present but maps to null, type is null, is appended as "null" in the
        // signed text and is stored as a null eventType.
        String type = map.containsKey(MeritActionParam.EVENT_TYPE) ?
                (String)map.get(MeritActionParam.EVENT_TYPE) : "login_before";
        StringBuffer sb = new StringBuffer();
        // The sign input is name-type-time-key. For example, game g, type login_before, time
        // 1234567890 and key k give g-login_before-1234567890-k, and its MD5 is sent as sign. The
        // key itself is never put in ext.
        sb.append(TempData.gameName).append("-")//名称
                .append(type).append("-")//类型
                .append(timestamp).append("-")//时间戳
                .append(TempData.gameKey);//secret
        bean.ext.put("game", TempData.gameName);
        bean.ext.put("time", timestamp);
        bean.ext.put("type", type);
        bean.ext.put("sign", DeviceInfo.getMD5(sb.toString(), false)); //md5
        //封装数据
        bean.data.putAll(map);

        // TABLE_ID is removed from the request data only, so the caller's map still holds it for
        // the callbacks. NOTRY and EVENT_TYPE stay in the data that is sent.
        if (bean.data.containsKey(MeritActionParam.TABLE_ID))
            bean.data.remove(MeritActionParam.TABLE_ID);

        // The task keeps the original map rather than bean.data, so the callbacks can see TABLE_ID
        // and NOTRY.
        HttpDispatcher
                .getInstance()
                .enqueue(new PostTask(map, context, bean, callback, type));
    }

    /**
     * Marks the caller's map with NOTRY so a failed fresh send is not stored. The marker is also
     * sent in the data. A null map is ignored and the callback is never called.
     */
    public static void nodbsubmit(Context context, ArrayMap<String, Object> map, Callback callback) {
        if (map != null) {
            map.put(MeritActionParam.NOTRY, "");
            submit(context, map, callback);
        }
    }

    /**
     * Builds the request the same way as submit, but it has no empty name-and-key check, and the
     * post has finished before this method returns.
     */
    public static void syncSubmit(Context context, ArrayMap<String, Object> map, Callback callback, boolean isUseThread) {
        if (TextUtils.isEmpty(TempData.gameName)) {
            TempData.gameName = PrefsHelper.getString(context, TempData.K_GAMENAME, "");
        }

        if (TextUtils.isEmpty(TempData.gameKey)) {
            TempData.gameKey = PrefsHelper.getString(context, TempData.K_GAMEKEY, "");
        }

        long timestamp = (System.currentTimeMillis()) / 1000L; // 时间戳 10位
        String type = map.containsKey(MeritActionParam.EVENT_TYPE) ?
                (String)map.get(MeritActionParam.EVENT_TYPE) : "login_before";
        StringBuffer sb = new StringBuffer();
        sb.append(TempData.gameName).append("-")//名称
                .append(type).append("-")//类型
                .append(timestamp).append("-")//时间戳
                .append(TempData.gameKey);//secret
        BaseRequestBean bean = new BaseRequestBean().create(context);
        bean.ext.put("game", TempData.gameName);
        bean.ext.put("time", timestamp);
        bean.ext.put("type", type);
        bean.ext.put("sign", DeviceInfo.getMD5(sb.toString(), false)); //md5
        //封装数据
        bean.data.putAll(map);

        if (bean.data.containsKey(MeritActionParam.TABLE_ID))
            bean.data.remove(MeritActionParam.TABLE_ID);

        Runnable r = new SyncPostTask(map, context, bean, callback, type);

        // With isUseThread the post runs on a new thread that is joined, so the caller still
        // blocks. If the join is interrupted, it is logged and the method returns while the thread
        // may still be running.
        if (isUseThread) {
            Thread t = ThreadUtils.startThread(r, "sync");

            try {
                t.join();
            } catch (Throwable e) {
                LogUtils.showLogE("Failed to join upload synchronized task with message: " + e.getMessage());
            }

            LogUtils.showLogE("syncpost map end");
        } else {
            // Otherwise the post and its callback run on the caller's thread.
            r.run();
        }
    }


}
