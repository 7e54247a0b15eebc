/*
 * Buffers business request data in a local store through DatastoreHelper and later uploads what is
 * still unsent. When the datastore switch is on, init creates the helper and, on a background
 * task, loads the stored unsent count, attempts an upload, deletes entries via deleteEntries(1),
 * and registers a network listener that attempts again on reconnect. saveBizData counts an entry
 * immediately and inserts it on the executor. An upload joins, encodes and compresses the entries
 * queryEntries returns and sends them through RequestUtils. On success it marks each key consumed
 * and lowers the shared unconsumedCount.
 */
package com.lanrato.riversdk.datastore;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.HostUtil;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetworkStateManager;
import com.lanrato.riversdk.report.NetworkReporter;
import com.lanrato.riversdk.config.SwitchConfig;
import com.lanrato.riversdk.utils.StringEncoder;
import com.lanrato.riversdk.utils.TaskExecutor;
import com.lanrato.riversdk.callback.ResponseCallback;
import com.lanrato.riversdk.compress.CompressUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 离线数据存储上报
 */
public class DatastorePlugin {
    private static final String TAG = "DatastorePlugin";
    /**
     * Stays null until init runs with the switch on. The public paths check it, so saves and
     * reports before then are dropped without error.
     */
    private DatastoreHelper datastoreHelper;
    /**
     * Shared between the caller's thread, executor tasks and the network callback. AtomicLong
     * keeps the increments from saveBizData and the decrements after an upload from losing
     * updates. checkNetReportEntries uploads only when this is above zero.
     */
    private AtomicLong unconsumedCount = new AtomicLong(0);
    private RequestUtils requestUtils;

    private volatile static DatastorePlugin instance;

    //限制外部实例化
    private DatastorePlugin(){
    }

    /**
     * The same double-checked locking as other singletons: the volatile field and the second null
     * test inside the lock give every thread the one instance.
     */
    public static DatastorePlugin getInstance(){
        if(instance == null){
            synchronized (DatastorePlugin.class){
                if(instance == null){
                    instance = new DatastorePlugin();
                }
            }
        }

        return instance;
    }

    //------------------------------------------------- 用户公开方法：-------------------------------------------------

    /**
     * 初始化容器
     *
     * @param context    上下文
     * @param requestUtils 上报方法
     */
    public void init(final Context context, RequestUtils requestUtils) {
        LogHelper.d(TAG, "init context=" + context + " requestUtils=" + requestUtils);
        // With the switch off, no helper is created and no listener is registered, so saveBizData
        // returns early on every later call.
        if(!SwitchConfig.INSTANCE.isDatastoreEnabled()) {
            return;
        }

        datastoreHelper = new DatastoreHelper(context);
        this.requestUtils = requestUtils;

        // hasUnconsumedEntries must run before checkNetReportEntries. After a restart the counter
        // starts at 0, and only the stored count lets the upload check fire.
        TaskExecutor.getInstance().execute(new Runnable() {
            public void run() {
                hasUnconsumedEntries();
                checkNetReportEntries(context);
                deleteConsumedEntries();
                // 注册网络监听
                NetworkStateManager.getInstance().registerListener(new DatastoreNetworkListener());
            }
        });

    }

    public void saveBizData(final String bizName, final RequestEntity bizRequestEntity) {
        if(datastoreHelper == null || bizRequestEntity == null){
            return;
        }

        LogHelper.d(TAG, "saveBizDataSync type:" + bizName
                + " uniqueId:" + bizRequestEntity.getValue("timeStamp"));

        // The counter rises and the entry is built on the caller's thread. Only the database
        // insert is deferred to the executor.
        unconsumedCount.incrementAndGet();

        // buildEntry also adds "type" to the caller's RequestEntity, so the caller's object is
        // changed.
        final DatastoreEntry entry = buildEntry(bizName,bizRequestEntity);
        TaskExecutor.getInstance().execute(new Runnable() {

            public void run() {
                saveEntry(entry);
            }
        });

    }

    private void saveEntry(DatastoreEntry dataEntry){
        if(datastoreHelper != null) {
            datastoreHelper.insertEntry(dataEntry);
        }
    }

    /**
     * 建立 DatastoreEntry
     * @param bizName
     * @param requestEntity
     * @return
     */
    private DatastoreEntry buildEntry(String bizName, RequestEntity requestEntity) {
        // Put before toString so the stored text includes the type. For example, bizName "login"
        // puts "type" = "login" into the serialized data.
        requestEntity.put("type", bizName);

        String bizDatum = requestEntity.toString();
        DatastoreEntry entry = new DatastoreEntry();
        entry.setType(bizName);
        // The timeStamp value becomes the entry's unique id. Two entries with the same timeStamp
        // therefore get the same id.
        entry.setUniqueId(requestEntity.getValue("timeStamp"));
        entry.setUid(requestEntity.getValue("uid"));
        entry.setServerId(requestEntity.getValue("gameServerId"));
        entry.setRoleId(requestEntity.getValue("roleId"));
        entry.setData(bizDatum);
        entry.setType(bizName);
        return entry;
    }

    /**
     * 是否需要主动上报
     * @param context
     */
    public void checkNetReportEntries(Context context) {
        LogHelper.d(TAG, "checkNetReportEntries context=" + context);
        // With no network it returns at once. The DatastoreNetworkListener calls this again on
        // onConnected.
        if (!HostUtil.isNetworkAvailable(context)){
            return;
        }

        if (unconsumedCount.get() > 0){
            LogHelper.i(TAG, "checkNetReportEntries has offline Datum need report");
            reportOfflineEntries(context);
        }

    }
    //------------------------------------------------- 公开方法结束-------------------------------------------------

    //------------------------------------------------- 内部方法-------------------------------------------------

    private class DatastoreNetworkListener implements NetworkStateManager.NetworkStateListener {
        public void onConnected() {
            LogHelper.d(TAG, "DatastoreNetworkListener onConnected");
            // The listener holds no context, so it takes one from RiverSDKApplicationProxy each
            // time it fires.
            Context context = RiverSDKApplicationProxy.getContext();
            checkNetReportEntries(context);
            reportNetworkStatus(context);
        }

        public void onDisconnected() {
        }
    }

    private void reportNetworkStatus(Context context) {
        NetworkReporter.report(context);
    }

    // 转换成unconsumedCount的AtomicLong
    private boolean hasUnconsumedEntries() {
        if(datastoreHelper != null) {
            // The stored count replaces the counter only when positive. A count of 0 leaves the
            // counter as it was.
            long totalSize = datastoreHelper.queryEntryCount(0);
            if (totalSize > 0) {
                unconsumedCount.set(totalSize);
                String message = "exist UnConsume Entries size:" + unconsumedCount.get();
                LogHelper.i(TAG, message);
                return true;
            }
        }

        return false;
    }

    /**
     * 上报离线数据
     * @param context
     */
    private void reportOfflineEntries(final Context context) {
        LogHelper.d(TAG, "reportBizEntries context=" + context);
        if(datastoreHelper == null || requestUtils == null) {
            return;
        }

        // This is null when the store is empty. encodeBizData then throws inside the task,
        // future.get rethrows, the exception is logged, and reportData stays null, so nothing is
        // sent.
        final Map<String, String> bizDataEntries = getBizDataEntries();
        Callable<String> task = new Callable<String>() {
            @Override
            public String call() throws Exception {
                return encodeBizData(bizDataEntries);
            }
        };

        Future<String> future = TaskExecutor.getInstance().submit(task, null);
        String reportData = null;
        try {
            // Blocks the calling thread for at most 3000 ms. If encoding takes longer, the timeout
            // is logged and the method returns, leaving the entries unconsumed for a later
            // attempt.
            reportData = future.get(3000, TimeUnit.MILLISECONDS);
        } catch (TimeoutException | CancellationException e){
            LogHelper.exception(TAG, e);
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
        }

        if(reportData == null) {
            return;
        }
        requestUtils.reportOfflineDatum(context, reportData, new ResponseCallback<String>() {
            // onError and onFailure only log, so the counter and the stored entries stay as they
            // were and the data is resent on the next check.
            public void onError(int statusCode, String errorMsg) {
                String message = "reportOfflineDatum onError errorMsg:" + errorMsg;
                LogHelper.i(TAG, message);
            }

            public void onSuccess(int statusCode, String jsonObject) {
                LogHelper.i(TAG, "reportOfflineDatum onSuccess,then update datastore");
                // Marks exactly the map read before encoding. Entries saved while the upload was
                // in flight stay unconsumed.
                updateConsumeStatusAsync(bizDataEntries);
            }

            public void onFailure(int statusCode, String errorMsg) {
            }
        });
    }

    private void delConsumedEntries() {
        LogHelper.i(TAG, "execute delConsumedBizEntriesSync");
        // No null check here, because its only caller, deleteConsumedEntries, checks
        // datastoreHelper before queuing this.
        datastoreHelper.deleteEntries(1);
    }

    private void deleteConsumedEntries() {
        if(datastoreHelper != null) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    delConsumedEntries();
                }
            });
        }
    }

    /**
     * 上报成功后更新消费状态
     * @param consumedDatum 上报成功的离线数据
     */
    private void updateConsumeStatusAsync(final Map<String, String> consumedDatum) {
        TaskExecutor.getInstance().execute(new Runnable() {

            public void run() {
                updateConsumeStatus(consumedDatum);
            }
        });
    }

    private void updateConsumeStatus(Map<String, String> consumedDatum) {
        if(datastoreHelper == null
                || consumedDatum == null || consumedDatum.size() == 0) {
            return;
        }

        LogHelper.d(TAG, "updateBizEntriesConsumeStatusSync consumedDatum size:" + consumedDatum.size());
        Iterator i = consumedDatum.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<String, String> formData = (Map.Entry) i.next();
            String uniqueId = formData.getKey();
            datastoreHelper.markConsumed(uniqueId);
        }

        // Lowers the counter by the number of keys uploaded. For example, 5 unconsumed with 3
        // uploaded leaves 2.
        unconsumedCount.addAndGet(-consumedDatum.size());
    }

    /**
     * 压缩数组
     * @param bizDataEntries
     * @return
     */
    private String encodeBizData(Map<String, String> bizDataEntries) {
        // Each value is followed by the system line separator ("\n" on Android), so entries "a"
        // and "b" become "a\nb\n" before StringEncoder and CompressUtils run.
        StringBuilder reportData = new StringBuilder();
        Iterator iterator = bizDataEntries.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> formData = (Map.Entry) iterator.next();
            reportData.append(formData.getValue());
            String newLine = System.getProperty("line.separator");
            reportData.append(newLine);
        }

        LogHelper.w(TAG, "encodeBizDatum reportData before compress size:" + reportData.length());
        String encodeStr = StringEncoder.encode(reportData.toString());
        return CompressUtils.compress(encodeStr);
    }

    private Map<String, String> getBizDataEntries() {
        Map<String, String> bizDataEntries = datastoreHelper.queryEntries();
        // Returns null rather than an empty map when the store is empty, which
        // reportOfflineEntries relies on to end without uploading.
        if (bizDataEntries == null || bizDataEntries.size() == 0) {
            LogHelper.d(TAG, "reportBizEntries-bizDataEntries empty, break func");
            return null;
        }

        return bizDataEntries;
    }

}
