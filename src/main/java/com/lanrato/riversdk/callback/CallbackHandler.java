/*
 * Base for handlers that may rewrite a callback: process reports whether the handler took it, and
 * buildErrorMessage turns stage code 20001 and "x" into "[20001]x" and also stores that in extra
 * under "msg", so extra must be non-null and writable.
 */
package com.lanrato.riversdk.callback;

import com.lanrato.riversdk.core.callback.SDKCallback.CallbackParams;

import java.util.Map;

public abstract class CallbackHandler {
    public abstract boolean process(CallbackParams cbParams);

    protected String buildErrorMessage(int stageStatusCode, String originalMsg, Map<String, String> extra) {
        StringBuilder msgBuilder = new StringBuilder();
        msgBuilder.append("[").append(stageStatusCode).append("]").append(originalMsg);
        String finalMsg = msgBuilder.toString();
        extra.put("msg", finalMsg);
        return finalMsg;
    }
}
