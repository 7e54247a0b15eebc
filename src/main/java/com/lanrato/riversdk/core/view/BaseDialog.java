package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

/**
 * The SDK's dialogs: no title bar, owned by the activity that shows them.
 */
public abstract class BaseDialog extends Dialog {
    protected final Activity mActivity;

    public BaseDialog(Activity activity) {
        super(activity);
        this.mActivity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
