package com.lanrato.riversdk.strategy;

/**
 * The default data strategy, one for the SDK.
 */
public class DataStrategyImpl implements DataStrategy {
    private static final DataStrategyImpl INSTANCE = new DataStrategyImpl();

    public static DataStrategy getInstance() {
        return INSTANCE;
    }
}
