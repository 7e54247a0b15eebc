package com.lanrato.riversdk.asyncaction;

import com.lanrato.riversdk.action.DeliverAction;

/**
 * Delivers the bought purchase in submit mode; consuming it is deferred until the delivery is reported.
 */
public class DeliverPutExtAction extends DeliverAction {
    public DeliverPutExtAction(String name) {
        super(name);
    }
}
