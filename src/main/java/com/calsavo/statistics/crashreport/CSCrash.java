/*
 * Connects Java code to a native crash handler in the jndcrash library. initWithNativeHandle hands
 * the crash source, the chosen unwinder and a callback to native code, and turns the returned
 * status into a CSCrashError. The callback is kept in a volatile static field and is invoked
 * through runOnCrashCallback. testjavaCrash raises an ArithmeticException on the calling thread.
 */
package com.calsavo.statistics.crashreport;

import android.util.Log;

public class CSCrash {

    static {
        System.loadLibrary("jndcrash");
    }

    public interface OnCrashCallback {
        void onCrash(String logPath);
    }

    private static native int nativeInitializeInProcess(String crashSource, int unwinder);
    public static native void testnativecrash();

    private static volatile OnCrashCallback mOnCrashCallback;

    /**
     * @param  crashSource                 passed to the native handler and then to the crash callback
     * @param  unwinder                   unwinder for native crash dumps
     * @return                            {@link CSCrashError}
     */
    public static CSCrashError initWithNativeHandle(String crashSource
            , CSCrashUnwinder unwinder
            , OnCrashCallback onCrashCallback) {
        mOnCrashCallback = onCrashCallback;
        // The native status is read as a CSCrashError ordinal and the unwinder is sent as its
        // ordinal, so both enum orders must match the native side; a status outside the enum's
        // range throws ArrayIndexOutOfBoundsException.
        final CSCrashError result = CSCrashError.values()[nativeInitializeInProcess(crashSource, unwinder.ordinal())];
        // Only outcomes other than success or an earlier initialization are logged.
        if (result != CSCrashError.ok && result != CSCrashError.error_already_initialized) {
            try {
                Log.d("statistics", "result != CSCrashError.ok is"  + result.name());
            }catch (Exception e){

            }
        }
        // The callback runs immediately with the crash source as its argument, whatever status was
        // returned.
        runOnCrashCallback(crashSource);
        return result;
    }

    private static void runOnCrashCallback(String logPath){
        Log.d("NDCRASH_ZMJ", "runOnCrashCallback start");
        // Reading the volatile field once keeps the null check and the call on the same callback.
        OnCrashCallback callback = mOnCrashCallback;
        if (callback != null){
            callback.onCrash(logPath);
        }
    }


    /**
     * 主动抛出java 异常
     */
    public static void testjavaCrash(){
        System.out.println(1 / 0);
    }
}
