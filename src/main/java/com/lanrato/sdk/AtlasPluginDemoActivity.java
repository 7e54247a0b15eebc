package com.lanrato.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.baseapi.SdkApi;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

/**
 * The activity the River SDK bridge runs in; the app's activity chain extends it. It is the River
 * SDK's host: it hands the SDK the app's context, itself as the current activity, and, once
 * SqUtil.Init has started the SDK, its lifecycle, new intents (deep links) and activity results.
 */
public class AtlasPluginDemoActivity extends Activity {
    public static String TAG = "AtlasPluginDemo";

    /** The started SDK, or null before SqUtil.Init. */
    private static SdkApi sdk() {
        return SqUtil.riverSDKApi == null ? null : SqUtil.riverSDKApi.getSdkApi();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RiverSDKApplicationProxy.attach(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (sdk() != null) {
            sdk().onStart(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (sdk() != null) {
            sdk().onRestart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sdk() != null) {
            sdk().onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sdk() != null) {
            sdk().onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (sdk() != null) {
            sdk().onStop(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (sdk() != null) {
            sdk().onDestroy(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (sdk() != null) {
            sdk().onNewIntent(this, intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (sdk() != null) {
            sdk().onActivityResult(this, requestCode, resultCode, data);
        }
    }
}
