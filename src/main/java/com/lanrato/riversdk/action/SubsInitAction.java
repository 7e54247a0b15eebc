package com.lanrato.riversdk.action;

/**
 * Checks the store connection again before a subscription; the input goes on unchanged.
 */
public class SubsInitAction extends ChainAction<Object, Object> {
    public SubsInitAction(String name) {
        super(name);
    }

    @Override
    public void run(final PurchaseStepChain chain, final Object input) {
        chain.getHandler().checkConnection(chain.getContext(), new StepListener<Integer>(chain) {
            @Override
            public void onSuccess(Integer result) {
                chain.proceed(input);
            }
        });
    }
}
