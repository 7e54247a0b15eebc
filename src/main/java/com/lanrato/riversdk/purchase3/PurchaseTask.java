/*
 * Holds one unit of billing work for PurchaseDispatcher: a name, the PurchaseAction it drives,
 * optional activity-result, cancel and app-status callbacks, and a flag saying whether it runs on
 * a work thread. Subclasses supply run().
 */
package com.lanrato.riversdk.purchase3;

import com.lanrato.riversdk.callback.PurchaseActivityResultCallback;
import com.lanrato.riversdk.callback.PurchaseAppStatusCallback;
import com.lanrato.riversdk.callback.PurchaseCancelCallback;
import com.lanrato.riversdk.purchase.PurchaseAction;

public abstract class PurchaseTask {
    private String name;
    private PurchaseAction action;
    private PurchaseActivityResultCallback activityLifeCycleCallback;
    private PurchaseCancelCallback cancelCallback;
    private PurchaseAppStatusCallback appStatusCallback;
    //是否在WorkThread中执行
    private boolean runOnWorkThread = true;

    /**
     * This constructor leaves runOnWorkThread at its default of true.
     */
    public PurchaseTask(String name, PurchaseAction action){
        this.name = name;
        this.action = action;
    }

    /**
     * The purchase flows use this constructor with false so that their run() does not go to a work
     * thread.
     */
    public PurchaseTask(String name, PurchaseAction action, boolean runOnWorkThread){
        this.name = name;
        this.action = action;
        this.runOnWorkThread = runOnWorkThread;
    }

    /**
     * Subclasses in PurchaseInstrumentation implement run() by calling one method on the action
     * they captured.
     */
    public abstract void run();

    public PurchaseAction getAction() {
        return action;
    }

    public String getName() {
        return name;
    }

    public PurchaseActivityResultCallback getOnPurchaseActivityLifeCycleCallback() {
        return activityLifeCycleCallback;
    }

    public PurchaseAppStatusCallback getOnPurchaseAppStatusCallback() {
        return appStatusCallback;
    }

    public PurchaseCancelCallback getOnPurchaseCancelCallback() {
        return cancelCallback;
    }

    public boolean runOnWorkThread() {
        return runOnWorkThread;
    }

    /**
     * Subclasses that call their captured local action in run() are not affected by this setter.
     * Callbacks that use getAction() do see the replacement.
     */
    public void setAction(PurchaseAction action) {
        this.action = action;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnPurchaseActivityLifeCycleCallback(PurchaseActivityResultCallback onPurchaseActivityLifeCycleCallback) {
        this.activityLifeCycleCallback = onPurchaseActivityLifeCycleCallback;
    }

    public void setOnPurchaseAppStatusCallback(PurchaseAppStatusCallback onPurchaseAppStatusCallback) {
        this.appStatusCallback = onPurchaseAppStatusCallback;
    }

    public void setOnPurchaseCancelCallback(PurchaseCancelCallback onPurchaseCancelCallback) {
        this.cancelCallback = onPurchaseCancelCallback;
    }

    public void setRunOnWorkThread(boolean runOnWorkThread) {
        this.runOnWorkThread = runOnWorkThread;
    }

}
