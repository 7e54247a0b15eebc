package com.lanrato.riversdk.callback;

/**
 * Result of a request: onSuccess with the status code and the data, onError for an answer that
 * reports an error, onFailure when no usable answer came.
 */
public interface ResponseCallback<T> {
    void onSuccess(int code, T data);

    void onError(int code, String msg);

    void onFailure(int code, String msg);
}
