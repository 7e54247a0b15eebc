package com.lanrato.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

/**
 * The activity the River SDK bridge runs in; the app's activity chain extends it. It is the River
 * SDK's host: it hands the SDK the app's context, itself as the current activity, and the app's
 * activity lifecycle.
 */
public class AtlasPluginDemoActivity extends Activity {
    public static String TAG = "AtlasPluginDemo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RiverSDKApplicationProxy.attach(this);
    }
}
