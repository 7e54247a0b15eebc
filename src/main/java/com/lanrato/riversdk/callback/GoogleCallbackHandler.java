/*
 * Logs the incoming message and the PatternMatcher.matchCode result. When a pair is found, it
 * prefixes the stage code onto "msg" and sets status -1 or 0 on the CallbackParams. The outcome
 * depends on whether the parsed code is 1 and whether the stage is at least 20000. process returns
 * false and leaves the params untouched when nothing matches, so a caller can try another handler.
 */
package com.lanrato.riversdk.callback;

import android.util.Pair;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.pattern.PatternMatcher;
import com.lanrato.riversdk.core.callback.SDKCallback.CallbackParams;
import com.lanrato.riversdk.util.StringUtils;

import java.util.Map;

public class GoogleCallbackHandler extends CallbackHandler {
    private static final String TAG = "GoogleUnitedHandler";

    @Override
    public boolean process(CallbackParams cbParams) {
        int stageStatusCode = cbParams.getStatusCode();
        Map<String, String> extra = cbParams.getParams();
        String originalMsg = extra.get("msg");
        LogHelper.e(TAG, "onProcess the originalMsg:" + originalMsg);
        Pair pair = PatternMatcher.matchCode(originalMsg);
        LogHelper.e(TAG, "onProcess the pattern match result:" + StringUtils.describe(pair));
        if (pair != null) {
            // -100 is kept if the first pair element cannot be parsed; since that is not 1, the
            // status then becomes 0.
            int errorCode = -100;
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
        // For example, stage 20000 with code 1 sets -1, while stage 20000 with code 2, or stage
        // 500 with code 1, sets 0.
        if (stageStatusCode >= 20000 && errorCode == 1) { //item user cancel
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
