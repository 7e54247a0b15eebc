package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

/**
 * The SDK's dialogs: no title bar and a tag naming the dialog. One owned by an activity keeps it; one
 * built from a context gets a transparent window background, so its layout draws its own card.
 */
public class BaseDialog extends Dialog {
    protected final Activity mActivity;
    private String tag;

    public BaseDialog(Activity activity) {
        super(activity);
        this.mActivity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public BaseDialog(Context context) {
        this(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        this.mActivity = context instanceof Activity ? (Activity) context : null;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
