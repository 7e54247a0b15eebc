/*
 * Default privacy strategy that always asks for the privacy dialog and builds it as a
 * GlobalPrivacyDialog bound to the given activity and listener.
 */
package com.lanrato.riversdk.global.resource;

import android.app.Activity;

import com.lanrato.riversdk.callback.PrivacyDialogListener;
import com.lanrato.riversdk.core.view.BaseDialog;
import com.lanrato.riversdk.global.login.view.GlobalPrivacyDialog;

public class DefaultPrivacyDialogProvider extends PrivayDialogProvider{

    @Override
    public BaseDialog createPrivacyDialog(Activity activity, PrivacyDialogListener listener) {
        return new GlobalPrivacyDialog(activity, listener);
    }

    /**
     * Returning true makes the privacy dialog mandatory wherever this provider is consulted.
     */
    @Override
    public boolean isPrivacyDialogRequired() {
        return true;
    }
}
