package com.lanrato.riversdk.callback;

import java.util.Map;

/**
 * The result of an asynchronous purchase or billing step: a value, a failure with its code and
 * "[code]message", an error with extra data, or a cancel by the user.
 */
public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailure(int code, String msg);

    void onError(int code, String msg, Map<String, Object> extra);

    void onCancel();
}
