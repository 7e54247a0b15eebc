/*
 * Sits between a purchase action chain and the caller's listener: each outcome first finishes the
 * purchase action, if one was given, and then forwards to the listener. Failure, error and cancel
 * paths rewrite the incoming code through mapErrorCode, which reads the chain's currentStep and
 * the name of that step to choose a step-specific code. Success forwards its payload unchanged.
 * The chain is read at the moment a callback fires, so currentStep must already point at the step
 * that failed.
 */
package com.lanrato.riversdk.callback2;

import android.text.TextUtils;

import com.lanrato.riversdk.chain.ActionChain;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.purchase.action.PurchaseAction;
import com.lanrato.riversdk.reflect.ReflectUtil;
import com.lanrato.riversdk.step.ActionStep;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class PurchaseResultHandler implements com.lanrato.riversdk.callback2.PurchaseListener {
    protected ActionChain actionChain;
    /**
     * purchaseAction stays null when the two-argument constructor is used, and every callback then
     * skips finish().
     */
    protected PurchaseListener purchaseListener;
    protected PurchaseAction purchaseAction;

    public PurchaseResultHandler(PurchaseAction purchaseAction, ActionChain actionChain, PurchaseListener purchaseListener) {
        this.purchaseAction = purchaseAction;
        this.actionChain = actionChain;
        this.purchaseListener = purchaseListener;
    }

    public PurchaseResultHandler(ActionChain actionChain, PurchaseListener purchaseListener) {
        this.actionChain = actionChain;
        this.purchaseListener = purchaseListener;
    }

    /**
     * Runs on every failure path before the listener is told, so the action is finished before the
     * caller learns the outcome.
     */
    protected void releaseAction(int errorCode, String msg, Map params) {
        if (this.purchaseAction != null) {
            this.purchaseAction.finish();
        }
    }

    @Override
    public void onFailure(int code, String msg) {
        // The flag is true only when the message text contains "10001"; it decides between paired
        // codes for GetOrderId and Deliver steps, e.g. 20020 versus 20021.
        int stepErrorCode = mapErrorCode(code, msg != null && msg.contains(String.valueOf(10001)));
        releaseAction(stepErrorCode, msg, null);
        if (this.purchaseListener != null) {
            this.purchaseListener.onFailure(stepErrorCode, msg);
        }
    }

    @Override
    public void onError(int code, String msg, Map params) {
        int stepErrorCode = mapErrorCode(code, msg != null && msg.contains(String.valueOf(10001)));
        // params go to releaseAction and on to the listener unchanged; only the code is rewritten.
        releaseAction(stepErrorCode, msg, params);
        if (this.purchaseListener != null) {
            this.purchaseListener.onError(stepErrorCode, msg, params);
        }
    }

    @Override
    public void onSuccess(Object params) {
        // Success is never mapped; the action is finished and the listener gets params as
        // received.
        if (this.purchaseAction != null) {
            this.purchaseAction.finish();
        }
        if (this.purchaseListener != null) {
            this.purchaseListener.onSuccess(params);
        }
    }

    @Override
    public void onCancel() {
        // -1 is one of isNonRetryableError's codes, so mapErrorCode returns -1 at once without
        // reading the chain, and EXT_MSG also carries -1.
        int stepErrorCode = mapErrorCode(-1, false);
        // The fixed escaped message passed to releaseAction is not the English text the listener
        // receives.
        releaseAction(stepErrorCode, "\u53d6\u6d88", null);
        if (this.purchaseListener != null) {
            Map<String, Object> extMap = new HashMap<>();
            extMap.put("EXT_MSG", stepErrorCode);
            // Cancellation reaches the listener as onError with code -1; there is no separate
            // cancel callback.
            this.purchaseListener.onError(-1, "Recharge canceled", extMap);
        }
    }

    /**
     * Reaches the monitor singleton and its trackPurchaseFailed by class and method name, so there
     * is no compile-time link to that class; each reflective failure is printed and swallowed, and
     * the purchase flow goes on.
     */
    @Deprecated
    private final void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, int errorCode, String msg) {
        try {
            Class monitorClass = Class.forName("com.lanrato.riversdk.core.monitor.RiverDataMonitor");
            try {
                Method getInstanceMethod = monitorClass.getDeclaredMethod("getInstance", new Class[0]);
                ReflectUtil.makeAccessible(getInstanceMethod);
                try {
                    Object monitor = getInstanceMethod.invoke(null, new Object[0]);
                    // Integer.TYPE matches a primitive int parameter, so the boxed errorCode
                    // passed below is unboxed by invoke.
                    Method trackMethod = monitorClass.getDeclaredMethod("trackPurchaseFailed", new Class[]{PurchaseInfo.class, PlatformInfo.Platform.class, Integer.TYPE, String.class});
                    ReflectUtil.makeAccessible(trackMethod);
                    trackMethod.invoke(monitor, new Object[]{purchaseInfo, platform, Integer.valueOf(errorCode), msg});
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins ext_msg with a dash, e.g. "fail" and "timeout" give "fail-timeout"; a null map, a
     * missing key, a null, empty or identical value leaves the message unchanged.
     */
    @Deprecated
    private String appendExtMsg(String originalMsg, Map params) {
        String extMsg;
        if (params != null && params.containsKey("ext_msg")) {
            Object value = params.get("ext_msg");
            if (value == null) {
                extMsg = "";
            } else {
                extMsg = value.toString();
            }
            if (!TextUtils.isEmpty(extMsg) && !extMsg.equals(originalMsg)) {
                originalMsg = originalMsg + "-" + extMsg;
            }
        }
        return originalMsg;
    }

    // Maps a failure to the error code of the step at which the action chain stopped.
    private int mapErrorCode(int errorCode, boolean isOnError) {
        // These codes bypass all step logic and are returned even when a chain is present.
        if (isNonRetryableError(errorCode)) {
            return errorCode;
        }
        if (this.actionChain != null) {
            // currentStep is 1-based; zero or below means the chain stopped before its first step.
            if (this.actionChain.currentStep <= 0) {
                return 20000;
            }
            // A step past the last one gives 10000, e.g. currentStep 5 with four steps.
            if (this.actionChain.currentStep > this.actionChain.steps.size()) {
                return 10000;
            }
            // Codes already in 20000–20060 pass through, so step 20030 from an InAppPurchaseAction
            // failure is not remapped.
            if (20000 <= errorCode && errorCode <= 20060) {
                return errorCode;
            }
            // Trace: currentStep 2, steps[1] named "GetOrderIdAction", code 500, message without
            // "10001" gives 20021.
            ActionStep step = this.actionChain.steps.get(this.actionChain.currentStep - 1);
            switch (step.stepName) {
                case "AcknowledgeAction":
                    return 20045;
                case "InAppPurchaseAction":
                case "SubsPurchaseAction":
                    return 20030;
                case "GetOrderIdAction":
                case "GetOrderIdAsyncAction":
                    return isOnError ? 20020 : 20021;
                case "DeliverPutExtAction":
                case "DeliverAction":
                case "DeliverAsyncAction":
                    return isOnError ? 20050 : 20051;
                case "ConsumeAction":
                    return 20040;
                case "GetBillingConfigAction":
                    return 20095;
                case "QueryAction":
                case "SubsQueryAction":
                    return 20010;
                case "ShowInAppMsgsAction":
                    return 20090;
                case "SubsAckListAction":
                    return 20046;
                case "InitAction":
                case "SubsInitAction":
                    return 20000;
                case "ConsumeListAction":
                    return 20041;
                default:
                    // Step names not listed here get their code from ActionStep.
                    return ActionStep.getErrorCodeByStep(step.stepName);
            }
        }
        // Without a chain the incoming code is returned unchanged.
        return errorCode;
    }

    private static boolean isNonRetryableError(int errorCode) {
        return errorCode == -1 || errorCode == 20070 ||
               errorCode == 10003 ||
               errorCode == 20080;
    }
}
