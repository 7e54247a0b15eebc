/*
 * Hosts an SDK login screen whose view class is chosen at runtime. startActivityForResult puts the
 * class name and the caller's extras into the intent, and onCreate builds the view by reflection
 * and makes it the content. Every later lifecycle callback and activity result is passed on only
 * when that view was built. If building fails, the activity finishes without a view, and the null
 * checks let the remaining callbacks pass harmlessly.
 */
package com.lanrato.riversdk.core.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.view.IView;

/**
 * The login activity: it shows the content view whose class the extra IVIEW_CLASS_PATH names
 * (built with (Activity, Bundle) from the intent's extras) and forwards its lifecycle, back key and
 * activity results to it. A name that gives no view closes the activity.
 */
public class SDKLoginActivity extends Activity {
    private static final String TAG = "SDKLoginActivity";
    public static final String IVIEW_CLASS_PATH = "IVIEW_CLASS_PATH";
    public static final String IS_CLOSE = "IS_CLOSE";
    private IView contentView;

    public static void startActivityForResult(Activity activity, String viewClassPath, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, SDKLoginActivity.class);
        intent.putExtra(IVIEW_CLASS_PATH, viewClassPath);
        // The caller's extras are merged into the same intent so they reach the view's
        // constructor; a bundle key named IVIEW_CLASS_PATH would overwrite the class name set just
        // above.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives a null path; Class.forName then throws, and the catch below
        // handles it.
        String path = getIntent().getStringExtra(IVIEW_CLASS_PATH);
        try {
            // The class must be an IView with a public (Activity, Bundle) constructor; it receives
            // the whole extras bundle, including its own class name.
            contentView = (IView) Class.forName(path).getConstructor(Activity.class, Bundle.class)
                    .newInstance(this, getIntent().getExtras());
        } catch (Exception e) {
            LogHelper.e(TAG, "no login view " + path + ": " + e);
            // finish() followed by return leaves contentView null, which every later callback
            // checks for.
            finish();
            return;
        }
        setContentView(contentView);
        contentView.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (contentView != null) {
            contentView.onStart(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (contentView != null) {
            contentView.onRestart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (contentView != null) {
            contentView.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (contentView != null) {
            contentView.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (contentView != null) {
            contentView.onStop(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (contentView != null) {
            contentView.onDestroy(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (contentView != null) {
            contentView.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * Back does nothing while the extra IS_CLOSE forbids closing the screen.
     */
    @Override
    public void onBackPressed() {
        // IS_CLOSE defaults to false when absent, so back then goes to the view, or to the normal
        // close when there is no view.
        if (getIntent().getBooleanExtra(IS_CLOSE, false)) {
            return;
        }
        if (contentView != null) {
            // When a view exists it alone handles back; super.onBackPressed is not called on this
            // path.
            contentView.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
