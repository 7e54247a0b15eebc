package com.lanrato.riversdk.core.callback;

import com.lanrato.riversdk.callback.SDKCallbackHandler;

/**
 * Receives actions the SDK asks the game to perform, as JSON.
 */
public interface OnGameActionCallback extends SDKCallbackHandler {
    void triggerGameAction(String json);
}
