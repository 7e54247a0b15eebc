package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * A screen's content shown inside an SDK activity, which forwards its lifecycle, back key and
 * activity results to it.
 */
public abstract class IView extends FrameLayout implements View.OnClickListener {
    protected Activity mActivity;
    protected Bundle mBundle;

    public IView(Activity activity) {
        this(activity, null);
    }

    public IView(Activity activity, Bundle bundle) {
        super(activity);
        this.mActivity = activity;
        this.mBundle = bundle;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Back closes the screen unless the view handles it.
     */
    public void onBackPressed() {
        mActivity.finish();
    }

    /**
     * The field shows dots in place of what is typed.
     */
    protected void setEditTextPwdInputType(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
    }
}
