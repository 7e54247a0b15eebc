package com.lanrato.riversdk.listener;

/**
 * Result of a platform call: a value, or a code and a message.
 */
public interface ResultListener<T> {
    void onSuccess(T result);

    void onFailure(int code, String msg);
}
