/*
 * Adapts OkHttp's Callback to business-level callbacks. A ResponseParser turns each response into
 * a T. The outcome is posted through a UIHandler, so onSuccess and onFailure run on that handler's
 * looper thread rather than the thread that called onResponse. Progress updates arriving through
 * onProgress are queued on the same handler as numbered messages for start, progress and finish.
 * Subclasses must supply onSuccess, onFailure and onUIProgress; onUIStart and onUIFinish default
 * to no-ops.
 */
package com.lanrato.riversdk.net.callback;

import android.os.Handler;
import android.os.Message;

import com.lanrato.riversdk.net.okhttp.plus.handler.UIHandler;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 业务回调
 */
public abstract class ResponseCallback<T> implements ProgressListener, Callback, UICallback {

    private com.lanrato.riversdk.parser.ResponseParser<T> parser;
    /**
     * Built with this callback. Posted Runnables and numbered progress messages share this one
     * handler's queue, so they are handled in the order they were queued.
     */
    private final Handler handler = new UIHandler(this);
    /**
     * Stays true once set and is never reset, so a reused instance sends the start message only
     * for its first progress update.
     */
    private boolean progressStarted = false;

    public ResponseCallback(com.lanrato.riversdk.parser.ResponseParser<T> parser) {
        // A null parser is rejected here, so onResponse can call it without a check.
        if (parser == null) {
            throw new IllegalArgumentException("Parser can't be null");
        }
        this.parser = parser;
    }

    @Override
    public void onFailure(final Call call, final IOException exception) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Resolves to the one-argument abstract onFailure(Throwable), not back to this
                // two-argument override.
                onFailure(exception);
            }
        });
    }

    @Override
    public void onResponse(final Call call, final Response response) {
        try {
            final T data = parser.parse(response);
            // Read only after parse returns; if parse throws, the catch reports that exception
            // instead.
            final int code = parser.getCode();

            // Success needs both an HTTP 2xx status and a non-null parse result, so a 200 response
            // that parses to null still fails.
            if (response.isSuccessful() && data != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSuccess(code, data);
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The failure carries only the parser's code as text; for example, code
                        // 500 gives an Exception whose message is "500".
                        onFailure(new Exception(Integer.toString(code)));
                    }
                });
            }
        } catch (final Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onFailure(e);
                }
            });
        }
    }



    @Override
    public void onProgress(Progress progress) {
        // message codes: 2 = start, 1 = progress, 3 = finish
        if (!progressStarted) {
            progressStarted = true;
            Message msg = handler.obtainMessage(2, progress);
            msg.sendToTarget();
        }

        Message msg = handler.obtainMessage(1, progress);
        msg.sendToTarget();

        // For a finishing update the order is start (first call only), then progress, then finish,
        // and all three carry the same Progress.
        if(progress.isFinish()) {
            msg = handler.obtainMessage(3, progress);
            msg.sendToTarget();;
        }
    }

    @Override
    public void onUIStart() {

    }

    @Override
    public abstract void onUIProgress(Progress progress);

    @Override
    public void onUIFinish() {

    }

    public abstract void onSuccess(int code, T result);

    public abstract void onFailure(Throwable throwable);
}
