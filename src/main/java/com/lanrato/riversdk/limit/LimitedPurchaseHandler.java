package com.lanrato.riversdk.limit;

import com.lanrato.riversdk.callback.LimitedStrategy;

/**
 * The limit strategy of an open-limited purchase (PurchaseInfo.isOpenLimited).
 */
public class LimitedPurchaseHandler implements LimitedStrategy {
}
