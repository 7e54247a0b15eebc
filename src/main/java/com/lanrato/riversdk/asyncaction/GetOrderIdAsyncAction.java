package com.lanrato.riversdk.asyncaction;

import com.lanrato.riversdk.action.GetOrderIdAction;

/**
 * Creates the SDK order first, before the store is asked for the product (asynchronous mode); the
 * product found later is put on the order.
 */
public class GetOrderIdAsyncAction extends GetOrderIdAction {
    public GetOrderIdAsyncAction(String name) {
        super(name);
    }
}
