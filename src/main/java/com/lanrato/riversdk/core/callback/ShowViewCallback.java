package com.lanrato.riversdk.core.callback;

/**
 * Told when an SDK view shows and when it is dismissed.
 */
public abstract class ShowViewCallback {

    public abstract void onViewShow();

    public abstract void onViewDismiss();
}
