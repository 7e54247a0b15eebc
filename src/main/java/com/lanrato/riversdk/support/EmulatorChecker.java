/*
 * Returns true when any one of several known emulator markers appears in the build fingerprint,
 * model or hardware name. A build matching none of them counts as a device.
 */
package com.lanrato.riversdk.support;

import android.os.Build;

/**
 * Tells an emulator from a device by its build facts.
 */
public class EmulatorChecker {

    public static boolean detect() {
        // String.valueOf turns a null field into the text "null", so the string checks never
        // throw.
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        String hardware = String.valueOf(Build.HARDWARE);
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || model.contains("Emulator") || model.contains("Android SDK built for")
                || hardware.contains("goldfish") || hardware.contains("ranchu");
    }
}
