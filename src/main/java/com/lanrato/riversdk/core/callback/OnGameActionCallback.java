package com.lanrato.riversdk.core.callback;

/**
 * Receives actions the SDK asks the game to perform, as JSON.
 */
public interface OnGameActionCallback {
    void triggerGameAction(String json);
}
