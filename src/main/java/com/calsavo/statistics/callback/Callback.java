/*
 * Reports the outcome of a request, either as a failure code with a message or as a JSON success
 * payload.
 */
package com.calsavo.statistics.callback;

import org.json.JSONObject;

/**
 * 回调
 */
public interface Callback {
    void onFailed(int code, String message);

    void onSuccess(JSONObject json);
}
