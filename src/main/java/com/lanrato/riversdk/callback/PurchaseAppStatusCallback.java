package com.lanrato.riversdk.callback;

/**
 * Hears the app's foreground and background changes while a purchase task runs.
 */
public interface PurchaseAppStatusCallback {
}
