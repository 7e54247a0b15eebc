package com.lanrato.riversdk.callback;

/**
 * Hears that the user cancelled the running purchase task.
 */
public interface PurchaseCancelCallback {
    void onCancel();
}
