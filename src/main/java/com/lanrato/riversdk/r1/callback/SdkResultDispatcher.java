package com.lanrato.riversdk.r1.callback;

import com.lanrato.riversdk.core.callback.SDKCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands a code and a message to a game callback as the map {"msg": message}.
 */
public class SdkResultDispatcher {

    public static void notifyResult(int code, String msg, SDKCallback callback) {
        if (callback != null) {
            Map<String, String> map = new HashMap<>();
            map.put("msg", msg);
            callback.onResult(code, map);
        }
    }

    public static void dispatchError(int code, String msg, SDKCallback callback) {
        notifyResult(code, msg, callback);
    }
}
