package com.lanrato.riversdk.action;

import com.lanrato.riversdk.component.core.model.PlatformInfo;

/**
 * Connects to the store with its configuration (the Play public key); the input goes on unchanged.
 */
public class InitAction extends ChainAction<Object, Object> {
    public InitAction(String name) {
        super(name);
    }

    @Override
    public void run(final PurchaseStepChain chain, final Object input) {
        PlatformInfo.PlatformConfig config = chain.getConfig();
        chain.getHandler().initBilling(chain.getContext(), config, new StepListener<Integer>(chain) {
            @Override
            public void onSuccess(Integer result) {
                chain.proceed(input);
            }
        });
    }
}
