/*
 * Builds its content by reflection from a class name carried in the launch intent, then acts as a
 * relay, passing each handled lifecycle call, result and back press to that view after its own
 * super call. When the view cannot be built, the activity logs, finishes and leaves contentView
 * null, which is why every later callback checks it first.
 */
package com.lanrato.riversdk.core.purchase.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.view.IView;

/**
 * The purchase screen: shows the purchase view named in the PURCHASE_EXPAND bundle
 * (IVIEW_CLASS_PATH), hands it the bundle and forwards its lifecycle and activity results.
 */
public class GooglePlayV3Activity extends Activity {
    private static final String TAG = "GooglePlayV3Activity";
    private IView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle expand = getIntent().getBundleExtra("PURCHASE_EXPAND");
        String path = expand == null ? null : expand.getString("IVIEW_CLASS_PATH");
        try {
            // The named class needs a public (Activity, Bundle) constructor and must be an IView.
            // A missing bundle or key gives a null path, and Class.forName then throws, so that
            // case also lands in the catch.
            contentView = (IView) Class.forName(path).getConstructor(Activity.class, Bundle.class)
                    .newInstance(this, expand);
        } catch (Exception e) {
            LogHelper.e(TAG, "no purchase view " + path + ": " + e);
            finish();
            return;
        }
        setContentView(contentView);
        // The view gets onCreate only after it is attached as the activity's content.
        contentView.onCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (contentView != null) {
            contentView.onResume(this);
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

    @Override
    public void onBackPressed() {
        // The view takes over back completely; IView's default finishes the activity.
        if (contentView != null) {
            contentView.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
