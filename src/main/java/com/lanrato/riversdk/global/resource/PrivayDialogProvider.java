/*
 * Abstract resource strategy that decides whether a privacy dialog is needed and, if so, creates
 * it for an activity with a result listener.
 */
package com.lanrato.riversdk.global.resource;

import android.app.Activity;

import com.lanrato.riversdk.callback.PrivacyDialogListener;
import com.lanrato.riversdk.core.view.BaseDialog;

public abstract class PrivayDialogProvider extends ResourceStrategy {

    public abstract boolean isPrivacyDialogRequired();

    public abstract BaseDialog createPrivacyDialog(Activity activity, PrivacyDialogListener listener);
}
