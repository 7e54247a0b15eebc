package com.lanrato.sdk;

import android.app.Activity;

/**
 * The activity the River SDK bridge runs in; the app's activity chain extends it.
 */
public class AtlasPluginDemoActivity extends Activity {
    public static String TAG = "AtlasPluginDemo";
}
