package com.lanrato.riversdk.logupload;

import android.content.Context;
import android.util.Base64;

import com.lanrato.riversdk.callback.ResponseCallback;
import com.lanrato.riversdk.chunkcallback.ChunkTaskListener;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.chunks.ChunkTask;
import com.lanrato.riversdk.urls.UrlPaths;
import com.lanrato.riversdk.webresource.RequestSender;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Salvages the SDK's log: submit takes the lines LogHelper printed last and uploads them to the
 * upload server (td/upload, server 11) in chunks of 32 KB, one request a chunk (uploadId, part,
 * parts, size, content = the chunk in Base64). The listener hears each chunk; the caller queues the
 * next chunk with enqueue once one is finished.
 */
public class ChunkTaskManager {
    private static final String TAG = "ChunkTaskManager";
    private static final int CHUNK_SIZE = 32 * 1024;
    private static ChunkTaskListener listener;

    public static void submit(ChunkTaskListener taskListener) {
        listener = taskListener;
        byte[] log = LogHelper.recentLog().getBytes(StandardCharsets.UTF_8);
        enqueue(new ChunkTask("log-" + System.currentTimeMillis(), log, CHUNK_SIZE, 1));
    }

    /** Sends the chunk; null (after the last chunk) ends the upload. */
    public static void enqueue(final ChunkTask task) {
        final ChunkTaskListener taskListener = listener;
        if (task == null || taskListener == null) {
            return;
        }
        taskListener.onReady(task);
        Context context = RiverSDKApplicationProxy.getContext();
        byte[] data = task.session.getData();
        if (context == null || data == null) {
            LogHelper.w(TAG, "upload not started: " + task.describe());
            taskListener.onStop(task);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uploadId", task.getUploadId());
        params.put("part", String.valueOf(task.getPart()));
        params.put("parts", String.valueOf(task.getParts()));
        params.put("size", String.valueOf(task.getTotalSize()));
        params.put("uid", UserInformation.getInstance().getUserId());
        params.put("content", Base64.encodeToString(data, Base64.NO_WRAP));
        taskListener.onStart(task);
        RequestSender.send(context, UrlPaths.INSTANCE.getTdUploadUrl(), params, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject data) {
                taskListener.onProgress(task.getCompletedSize(), task.getTotalSize());
                taskListener.onFinished(task);
            }

            @Override
            public void onError(int code, String msg) {
                taskListener.onError(code, task, new IOException(msg));
            }

            @Override
            public void onFailure(int code, String msg) {
                taskListener.onError(code, task, new IOException(msg));
            }
        });
    }
}
