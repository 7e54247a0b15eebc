/*
 * Posts form-encoded requests to the SDK's servers and downloads cache files, both on the
 * TaskExecutor, with every callback posted back to the main thread. A request starts from
 * commonParams, taken on the caller's thread, and adds the caller's own parameters. post then
 * sends it, reads the whole answer as UTF-8 JSON and turns result into onSuccess or onError.
 * Downloads write to a temporary file beside the target and rename it into place. Transport or
 * parse failures end in onFailure, with the HTTP status for a non-200 answer and 0 otherwise.
 */
package com.lanrato.riversdk.webresource;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.base.util.TaskExecutor;
import com.lanrato.riversdk.callback.ResponseCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.request.RequestFilter;
import com.lanrato.riversdk.sign.SignUtils;
import com.lanrato.riversdk.util.TimeUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Sends the SDK's requests to its servers: a form POST of the common parameters (gameId, gameCode,
 * timeStamp, sign, device, language, ...) plus the call's own, answered with JSON
 * {result, msg, data}. result 1 gives onSuccess(1, data), another result onError(result, msg),
 * no usable answer onFailure(0, reason). Callbacks come on the main thread.
 */
public class RequestSender {
    private static final String TAG = "RequestSender";
    /**
     * The timeout applies separately to connecting and to each read, so a slow answer can take
     * longer than this overall.
     */
    private static final int TIMEOUT_MS = 15_000;
    /**
     * A handler on the main looper; every callback is posted through it and never called on the
     * worker thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void send(Context context, String url, ResponseCallback<JSONObject> callback) {
        send(context, url, null, callback);
    }

    public static void send(final Context context, final String url, final Map<String, String> params, final ResponseCallback<JSONObject> callback) {
        send(context, url, params, false, callback);
    }

    /**
     * With wholeAnswer, onSuccess gets the whole answer (result, msg, data, and any other field)
     * whatever its result; onFailure still reports no usable answer.
     */
    public static void send(final Context context, final String url, final Map<String, String> params, final boolean wholeAnswer, final ResponseCallback<JSONObject> callback) {
        // The entity is built here, on the caller's thread, so timeStamp and sign are fixed when
        // send is called, not when the worker runs. The caller's params are added after the common
        // ones.
        final RequestEntity entity = commonParams(context);
        if (params != null) {
            entity.putAll(params);
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                post(url, entity, wholeAnswer, callback);
            }
        });
    }

    /**
     * Downloads the entry's URL (GET) into its filePath/fileName (written aside, then put in place,
     * so no reader sees half a file); the file comes back with code 1, a failure as onFailure.
     */
    public static void send(final Context context, final CacheEntry entry, final ResponseCallback<File> callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                download(entry, callback);
            }
        });
    }

    private static void download(CacheEntry entry, final ResponseCallback<File> callback) {
        HttpURLConnection conn = null;
        final File file = new File(entry.getFilePath(), entry.getFileName());
        File part = null;
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                // The result of mkdirs is not checked. If the folder still does not exist,
                // createTempFile throws and the download ends in onFailure(0).
                dir.mkdirs();
            }
            // a name of its own, so a cache lookup by file name never meets half a file
            part = File.createTempFile("download", ".part", dir);
            conn = (HttpURLConnection) new URL(entry.getUrl()).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // getResponseCode sends the GET and waits for the headers. Only 200 counts as success,
            // so a 204 or 206 also ends in onFailure with its status.
            final int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                part.delete();
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(status, "http " + status);
                    }
                });
                return;
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] chunk = new byte[8192];
                int n;
                // read returns -1 at the end of the stream and, with a non-empty buffer, never
                // returns 0, so "> 0" ends the loop only at the end.
                while ((n = in.read(chunk)) > 0) {
                    out.write(chunk, 0, n);
                }
            }
            // When renameTo returns false, the IOException below goes to the catch, which deletes
            // the part file and posts onFailure(0, "cannot place ...").
            if (!part.renameTo(file)) {
                throw new java.io.IOException("cannot place " + file);
            }
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(1, file);
                }
            });
        } catch (final Exception e) {
            LogHelper.w(TAG, "download failed " + entry.getUrl() + ": " + e);
            if (part != null) {
                part.delete();
            }
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(0, String.valueOf(e.getMessage()));
                }
            });
        } finally {
            // Runs on every path, including the early return for a non-200 status.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The parameters every request carries. sign = SignUtils.sign(gameId + gameCode + timeStamp +
     * SECRETKEY).
     */
    public static RequestEntity commonParams(Context context) {
        SDKInformation info = SDKInformation.getInstance();
        DataMap config = info.getConfigMap();
        String gameId = config.getStringData("PRODUCTID");
        String gameCode = config.getStringData("GAMECODE");
        // The timestamp is in whole seconds, so two calls within the same second carry the same
        // timeStamp and sign.
        String timeStamp = TimeUtils.getTimeStamp();
        RequestEntity entity = new RequestEntity();
        entity.put("gameId", gameId);
        entity.put("gameCode", gameCode);
        entity.put("ptCode", config.getStringData("PTCODE"));
        entity.put("timeStamp", timeStamp);
        entity.put("sign", SignUtils.sign(gameId + gameCode + timeStamp + config.getStringData("SECRETKEY")));
        // Only the package name depends on the context: a null context sends an empty packageName.
        // The other values come from the SDK's shared information.
        entity.put("packageName", context == null ? "" : context.getPackageName());
        entity.put("device", info.getDeviceInfo());
        entity.put("language", Locale.getDefault().toLanguageTag());
        entity.put("sdkVersion", info.getPlatformVersionName());
        return entity;
    }

    private static void post(String url, RequestEntity entity, final boolean wholeAnswer, final ResponseCallback<JSONObject> callback) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            // Pairs are joined in the entity's iteration order. URLEncoder encodes a space as "+"
            // and "&" as "%26", so "a b&c" becomes "a+b%26c". A null value makes encode throw,
            // which fails the whole request with onFailure(0).
            for (Map.Entry<String, String> e : entity.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            URL target = new URL(url);
            Map<String, String> headers = new HashMap<>();
            headers.put("Host", target.getHost());
            if (RequestFilter.INSTANCE.shouldIntercept(url, "POST", headers)) {
                // The cipher is not part of this build, so an encrypted request goes in plain form.
                LogHelper.w(TAG, "encryption selected but no cipher: sent in plain form " + url);
            }
            conn = (HttpURLConnection) target.openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(bytes);
            }
            // The body is written before the status is read. Any status other than 200 skips the
            // body and reports that status as the failure code.
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                fail(callback, status, "http " + status);
                return;
            }
            String text;
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) > 0) {
                    buf.write(chunk, 0, n);
                }
                text = buf.toString("UTF-8");
            }
            // A body that is not a JSON object throws JSONException here and ends in onFailure(0).
            final JSONObject answer = new JSONObject(text);
            // A missing result reads as 0 and so goes to onError. optInt also accepts a numeric
            // string, so "1" counts as success.
            final int result = answer.optInt("result", 0);
            final String msg = answer.optString("msg", "");
            // result and msg are read here on the worker thread; the posted task only chooses
            // which callback to call.
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (wholeAnswer) {
                        callback.onSuccess(result, answer);
                    } else if (result == 1) {
                        // {"result":1,"data":{"x":2}} gives onSuccess(1, {"x":2}), and a missing
                        // or non-object data gives null. {"result":3,"msg":"bad"} goes to
                        // onError(3, "bad").
                        callback.onSuccess(1, answer.optJSONObject("data"));
                    } else {
                        callback.onError(result, msg);
                    }
                }
            });
        } catch (Exception e) {
            LogHelper.w(TAG, "request failed " + url + ": " + e);
            fail(callback, 0, String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void fail(final ResponseCallback<JSONObject> callback, final int code, final String msg) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(code, msg);
            }
        });
    }
}
