package com.lanrato.sdk;

import java.util.List;

/**
 * Asks the SDK for the prices of a list of products, on the thread it is run on (SqUtil posts it
 * to the UI thread). Item type 1 is one-time products, 2 subscriptions.
 */
public class RequireItemRunable implements Runnable {
    private final List<String> list;
    private int itemType = 1;

    public RequireItemRunable(List<String> list) {
        this.list = list;
    }

    public void SetItemType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public void run() {
        SqUtil.uiRequireItemPrice(list, itemType);
    }
}
