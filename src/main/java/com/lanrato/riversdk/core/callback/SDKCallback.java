package com.lanrato.riversdk.core.callback;

import com.lanrato.riversdk.callback.SDKCallbackHandler;

import java.util.Map;

/**
 * Result of an SDK call for the game: code 1 is success; the map is never null and may be added
 * to.
 */
public abstract class SDKCallback implements SDKCallbackHandler {

    public abstract void onResult(int code, Map<String, String> param);

    /**
     * A status code and its parameters, as handed between the SDK's callback handlers.
     */
    public static class CallbackParams {
        private int statusCode;
        private Map<String, String> params;

        public int getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public Map<String, String> getParams() {
            return params;
        }

        public void setParams(Map<String, String> params) {
            this.params = params;
        }
    }
}
