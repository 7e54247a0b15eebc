package com.lanrato.riversdk.action;

import com.lanrato.riversdk.callback2.PurchaseListener;

import java.util.Map;

/**
 * A step's listener on the store or the server: a failure, an error or a cancel stops the chain;
 * the step decides what a success does.
 */
abstract class StepListener<T> implements PurchaseListener<T> {
    protected final ChainAction.PurchaseStepChain chain;

    StepListener(ChainAction.PurchaseStepChain chain) {
        this.chain = chain;
    }

    @Override
    public void onFailure(int code, String msg) {
        chain.fail(code, msg);
    }

    @Override
    public void onError(int code, String msg, Map<String, Object> extra) {
        chain.error(code, msg, extra);
    }

    @Override
    public void onCancel() {
        chain.cancel();
    }
}
