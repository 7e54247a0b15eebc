package com.lanrato.riversdk.core.callback;

import com.lanrato.riversdk.callback.SDKCallbackHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the game's long-lived callbacks, one per type; a new registration replaces the old one.
 */
public class SDKCallbackInstance {
    private static final SDKCallbackInstance INSTANCE = new SDKCallbackInstance();
    private final Map<SDKCallbackType, Object> callbacks = new ConcurrentHashMap<>();
    private final Map<String, ShowViewCallback> viewCallbacks = new ConcurrentHashMap<>();
    private final AtomicInteger viewCallbackSeq = new AtomicInteger();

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

    /**
     * The registered callback when it is a handler (an SDKCallback or a game-action callback), else null.
     */
    public SDKCallbackHandler getCallbackHandler(SDKCallbackType type) {
        Object cb = callbacks.get(type);
        return cb instanceof SDKCallbackHandler ? (SDKCallbackHandler) cb : null;
    }

    /**
     * Keeps a view callback until its screen is dismissed; the tag returned ("<type>_<n>") travels
     * to the screen as WEBVIEW_CALLBACK_TAG.
     */
    public String addCallback(String type, ShowViewCallback callback) {
        String tag = type + "_" + viewCallbackSeq.incrementAndGet();
        if (callback != null) {
            viewCallbacks.put(tag, callback);
        }
        return tag;
    }

    public ShowViewCallback getViewCallback(String tag) {
        return tag == null ? null : viewCallbacks.get(tag);
    }

    public ShowViewCallback removeViewCallback(String tag) {
        return tag == null ? null : viewCallbacks.remove(tag);
    }
}
