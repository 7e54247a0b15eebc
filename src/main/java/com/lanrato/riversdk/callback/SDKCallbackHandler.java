package com.lanrato.riversdk.callback;

/**
 * A callback the game registers with the SDK: a result callback (SDKCallback) or a game-action
 * callback (OnGameActionCallback).
 */
public interface SDKCallbackHandler {
}
