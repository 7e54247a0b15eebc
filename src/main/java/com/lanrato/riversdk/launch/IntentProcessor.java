package com.lanrato.riversdk.launch;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.intent.IntentRouter;

/**
 * Handles the intent the app was launched with.
 */
public class IntentProcessor {

    public static void process(Activity activity, Intent intent) {
        IntentRouter.INSTANCE.route(activity, intent, true);
    }
}
