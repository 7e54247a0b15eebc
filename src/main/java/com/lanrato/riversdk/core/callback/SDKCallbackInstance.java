package com.lanrato.riversdk.core.callback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the game's long-lived callbacks, one per type; a new registration replaces the old one.
 */
public class SDKCallbackInstance {
    private static final SDKCallbackInstance INSTANCE = new SDKCallbackInstance();
    private final Map<SDKCallbackType, Object> callbacks = new ConcurrentHashMap<>();

    public enum SDKCallbackType {
        LOGIN, PURCHASE, GAME_ACTION, SWITCH_ACCOUNT, AD_CHANNEL
    }

    public static SDKCallbackInstance getInstance() {
        return INSTANCE;
    }

    public void register(SDKCallbackType type, Object callback) {
        if (callback == null) {
            callbacks.remove(type);
        } else {
            callbacks.put(type, callback);
        }
    }

    public Object findCallback(SDKCallbackType type) {
        return callbacks.get(type);
    }

    /**
     * The registered callback when it is an SDKCallback, else null.
     */
    public SDKCallback getCallback(SDKCallbackType type) {
        Object cb = callbacks.get(type);
        return cb instanceof SDKCallback ? (SDKCallback) cb : null;
    }
}
