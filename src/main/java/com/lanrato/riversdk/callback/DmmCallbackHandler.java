/*
 * Rewrites a callback when PatternMatcher.matchCode finds a code in its "msg" entry. The stage
 * code is prefixed onto the message, and the status becomes -1 or 0 depending on that code and the
 * stage. process drives the flow, dispatchResult picks the outcome, and setCallbackResult writes
 * it back into the same CallbackParams. When nothing matches, process returns false and the params
 * are left untouched.
 */
package com.lanrato.riversdk.callback;

import android.util.Pair;

import com.lanrato.riversdk.pattern.PatternMatcher;
import com.lanrato.riversdk.core.callback.SDKCallback.CallbackParams;

import java.util.Map;

public class DmmCallbackHandler extends CallbackHandler {
    public static final int DMM_SESSION_ERROR_CODE = -1005;
    private static final String TAG = "DmmUnitedHandler";

    @Override
    public boolean process(CallbackParams cbParams) {
        int stageStatusCode = cbParams.getStatusCode();
        Map<String, String> extra = cbParams.getParams();
        String originalMsg = extra.get("msg");
        Pair pair = PatternMatcher.matchCode(originalMsg);
        if (pair != null) {
            // 100 is kept when the first pair element is not an integer, so an unparsable match
            // always ends with status 0.
            int errorCode = 100;
            try {
                String strErrorCode = (String) pair.first;
                errorCode = Integer.parseInt(strErrorCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dispatchResult(stageStatusCode, errorCode, originalMsg, extra, cbParams);
            return true;
        }
        return false;
    }

    private void dispatchResult(int stageStatusCode, int errorCode, String originalMsg, Map<String, String> extra, CallbackParams cbParams) {
        buildErrorMessage(stageStatusCode, originalMsg, extra);
        // Only a stage of at least 20000 together with code -1005 gives -1. For example, stage
        // 20001 with -1005 yields -1, while stage 19999 with -1005 yields 0.
        if (stageStatusCode >= 20000 && errorCode == DMM_SESSION_ERROR_CODE) {
            setCallbackResult(-1, extra, cbParams);
        } else {
            setCallbackResult(0, extra, cbParams);
        }
    }

    private void setCallbackResult(int statusCode, Map<String, String> extra, CallbackParams cbParams) {
        cbParams.setStatusCode(statusCode);
        cbParams.setParams(extra);
    }
}
