/*
 * Decides whether the app runs on an emulator by running several heuristics and reporting true as
 * soon as any one matches. isEmulator is the only entry point. It tries build, architecture,
 * operator and sensor checks first, then the native library directory. It reads /proc/cpuinfo
 * through a shell command only when both earlier checks return false. Nothing is cached, so each
 * call queries the system again.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lanrato.riversdk.system.SystemPropertyReader;

/**
 * Detects Android emulator signals.
 *
 * <p>Checks build properties, CPU architecture, the network operator name, the presence of
 * uncalibrated sensors, the native library directory and the CPU vendor in /proc/cpuinfo.</p>
 */
public class EmulatorDetector {

    /**
     * Checks four groups of signals in order and stops at the first match: build strings, the CPU
     * architecture from SystemPropertyReader, the network operator name, then the uncalibrated
     * sensors.
     */
    private static boolean hasEmulatorBuildProps(Context context) {
        String fingerPrint = Build.FINGERPRINT;
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        String brand = Build.BRAND;
        String device = Build.DEVICE;
        String product = Build.PRODUCT;

        // Some fingerprint tests ignore case (vbox, test-keys) and one is case-sensitive (the
        // generic prefix); brand and device only count when both start with generic.
        if (fingerPrint.startsWith("generic")
                || fingerPrint.toLowerCase().contains("vbox")
                || fingerPrint.toLowerCase().contains("test-keys")
                || model.contains("google_sdk")
                || model.contains("Emulator")
                || model.contains("Android SDK built for x86")
                || manufacturer.contains("Genymotion")
                || (brand.startsWith("generic") && device.startsWith("generic"))
                || "google_sdk".equals(product)) {
            return true;
        }

        String arch = SystemPropertyReader.getCpuArchitecture();
        if (arch.toLowerCase().contains("x86")) {
            return true;
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager and a null operator name both become an empty string, which
        // never equals android, so devices without telephony fall through to the sensor check.
        String networkOperator = telephonyManager == null
                ? "" : telephonyManager.getNetworkOperatorName();
        if (networkOperator == null) {
            networkOperator = "";
        }
        if (networkOperator.toLowerCase().equals("android")) {
            return true;
        }

        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor gyroscopeUncalibratedSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE_UNCALIBRATED);
        Sensor magneticFieldUncalibratedSensor =
                sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED);
        // True when either the uncalibrated gyroscope or the uncalibrated magnetometer is absent,
        // so lacking just one of them is enough.
        return gyroscopeUncalibratedSensor == null || magneticFieldUncalibratedSensor == null;
    }

    // Checks whether the app's native library directory is an x86 one.
    private static boolean hasX86NativeLibDir(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean isX86;
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            isX86 = info.applicationInfo.nativeLibraryDir.toLowerCase().contains("x86");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            isX86 = false;
        }
        return isX86;
    }

    public static boolean isEmulator(Context context) {
        return hasEmulatorBuildProps(context)
                || hasX86NativeLibDir(context)
                || hasIntelOrAmdCpu();
    }

    private static boolean hasIntelOrAmdCpu() {
        boolean result = false;
        final String[] cpuVendors = { "intel", "amd" };
        ShellExecutor.ShellResult shellResult = ShellExecutor.run("cat /proc/cpuinfo", false);
        // A null result or empty output yields false; otherwise intel or amd found anywhere in the
        // lowercased text, even inside a longer word, yields true.
        String cpuInfo = shellResult == null ? "" : shellResult.output;
        if (!TextUtils.isEmpty(cpuInfo)
                && (cpuInfo.toLowerCase().contains(cpuVendors[0])
                || cpuInfo.toLowerCase().contains(cpuVendors[1]))) {
            result = true;
        }
        return result;
    }
}
