package com.lanrato.riversdk.r1.listener;

import java.util.Map;

/**
 * Result of a sign-in with a platform.
 */
public interface AuthListener<T> {
    void onSuccess(T result);

    void onFailure(int code, String msg);

    void onError(int code, String msg, Map<String, String> params);

    void onCancel();
}
