package com.lanrato.riversdk.callback;

/**
 * Receives data pushed to it, such as fresh cloud settings.
 */
public interface DataReceiver<T> {
    void onDataReceived(T data);
}
