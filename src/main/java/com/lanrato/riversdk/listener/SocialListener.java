/*
 * A four-outcome callback. onError carries a parameter map along with the code and message.
 */
package com.lanrato.riversdk.listener;

import java.util.Map;

/**
 * Result of a social-platform action.
 */
public interface SocialListener<T> {
    void onSuccess(T result);

    void onFailure(int code, String msg);

    void onError(int code, String msg, Map<String, Object> params);

    void onCancel();
}
