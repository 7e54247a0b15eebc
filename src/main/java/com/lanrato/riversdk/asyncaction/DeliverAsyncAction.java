package com.lanrato.riversdk.asyncaction;

import com.lanrato.riversdk.action.DeliverAction;

/**
 * Delivers the bought purchase in asynchronous mode (the order was created first).
 */
public class DeliverAsyncAction extends DeliverAction {
    public DeliverAsyncAction(String name) {
        super(name);
    }
}
