/*
 * Keeps install-attribution state in one process-wide instance: the install parameters passed to
 * init, an attribution id that setAfid turns from null into "", and the last activity the
 * lifecycle hooks reported. getAppList builds its list from the context RiverSDKApplicationProxy
 * supplies, not from the tracked activity. No call order is enforced, so getInstallParams before
 * init returns an empty Bundle, and getAfid before any setAfid returns "".
 */
package com.lanrato.riversdk.attribution;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.DataMap;

/**
 * Install attribution: keeps the signed install parameters the SDK starts it with and the
 * attribution id once one is known ("" while none is).
 */
public class AppListHelper {
    private static final AppListHelper INSTANCE = new AppListHelper();
    /**
     * Volatile, so a value set on one thread is seen by readers on other threads; it never holds
     * null, because setAfid maps null to "".
     */
    private volatile String afid = "";
    private Bundle installParams = new Bundle();
    private Activity currentActivity;

    public static AppListHelper getInstance() {
        return INSTANCE;
    }

    public String getAfid() {
        return afid;
    }

    public void setAfid(String afid) {
        this.afid = afid == null ? "" : afid;
    }

    public void init(Context context, DataMap sdkConfig, Bundle params) {
        // A null Bundle is replaced with an empty one, so callers of getInstallParams never have
        // to check for null.
        installParams = params == null ? new Bundle() : params;
    }

    public Bundle getInstallParams() {
        return installParams;
    }

    public void onCreate(Activity activity) {
        currentActivity = activity;
    }

    public void onStart(Activity activity) {
        currentActivity = activity;
    }

    public void onResume(Activity activity) {
        currentActivity = activity;
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        // Clears only when the destroyed activity is the one tracked; if a newer activity resumed
        // before an older one is destroyed, the newer one is kept.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    /**
     * The packages of the apps the user installed (not system apps), comma separated; "" before
     * the SDK has a context.
     */
    public String getAppList() {
        Context context = RiverSDKApplicationProxy.getContext();
        if (context == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            // Packages with the system flag bit set are skipped; for example, user app a, system
            // app b and user app c give "a,c".
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(info.packageName);
        }
        return sb.toString();
    }
}
