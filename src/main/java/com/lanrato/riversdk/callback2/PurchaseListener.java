package com.lanrato.riversdk.callback2;

import com.lanrato.riversdk.callback.ResultCallback;

/**
 * The listener a store purchase handler reports each step to.
 */
public interface PurchaseListener<T> extends ResultCallback<T> {
}
