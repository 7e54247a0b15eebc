package com.lanrato.riversdk.callback;

import android.app.Activity;
import android.content.Intent;

/**
 * Hears the activity results a running purchase task waits for.
 */
public interface PurchaseActivityResultCallback {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
