package com.lanrato.riversdk.listener;

/**
 * Hears the player's answer to the resupply prompt.
 */
public interface ResupplyListener {
    void onConfirm();

    void onCancel();
}
