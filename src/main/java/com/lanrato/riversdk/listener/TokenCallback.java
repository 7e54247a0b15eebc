package com.lanrato.riversdk.listener;

/**
 * Result of a token request.
 */
public interface TokenCallback<T> {
    void onSuccess(T token);

    void onFailed(int status, String msg);
}
