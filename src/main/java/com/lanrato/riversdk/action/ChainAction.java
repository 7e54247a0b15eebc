package com.lanrato.riversdk.action;

/**
 * One step of a purchase chain (init the store, query, create the order, buy, consume, deliver).
 * A step reads its input and what earlier steps found from the chain, and ends by handing its
 * output to {@link PurchaseStepChain#proceed(Object)} or by stopping the chain with a failure.
 */
public abstract class ChainAction<I, O> {
    private final String name;

    public ChainAction(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract void run(PurchaseStepChain chain, I input);

    /**
     * The running chain, as a step sees it.
     */
    public interface PurchaseStepChain {
        android.content.Context getContext();

        com.lanrato.riversdk.core.purchase.PurchaseHandler getHandler();

        com.lanrato.riversdk.purchase.PurchaseAction getAction();

        com.lanrato.riversdk.component.core.model.PlatformInfo.PlatformConfig getConfig();

        /** What earlier steps found, by key (see ActionChain's KEY_ constants). */
        java.util.Map<String, Object> getValues();

        /** The next step runs with this output; after the last step the chain's result is reported. */
        void proceed(Object output);

        /** Stops the chain with a failure, an error with data, or a cancel by the user. */
        void fail(int code, String msg);

        void error(int code, String msg, java.util.Map<String, Object> extra);

        void cancel();
    }
}
