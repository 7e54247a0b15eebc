/*
 * Asks the store for the account's billing configuration and hands it to the next step.
 */
package com.lanrato.riversdk.action;

import com.lanrato.riversdk.billingdata.CountryConfig;

/**
 * Reads the store account's billing configuration (its country); it goes on.
 */
public class GetBillingConfigAction extends ChainAction<Object, CountryConfig> {
    public GetBillingConfigAction(String name) {
        super(name);
    }

    @Override
    public void run(final PurchaseStepChain chain, Object input) {
        // The step's input is not used. A failure, error or cancel stops the chain through
        // StepListener.
        chain.getHandler().getBillingConfig(new StepListener<CountryConfig>(chain) {
            @Override
            public void onSuccess(CountryConfig result) {
                chain.proceed(result);
            }
        });
    }
}
