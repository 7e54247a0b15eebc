/*
 * Robolectric tests for the checks CloudDevSdk makes before request and send. They use a callback
 * that writes every tagged error as "tag:reason" and every tagged success into one list, so each
 * test compares the whole list in order. installService adds a package with the given flags to
 * Robolectric's package manager.
 */
package com.samsung.android.game.cloudgame.dev.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CloudDevSdkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> errors = new ArrayList<>();
    /**
     * The untagged overloads record nothing, so only the tagged results can show up in errors.
     */
    private final CloudDevCallback callback = new CloudDevCallback() {
        @Override
        public void onError(String tag, String reason) {
            errors.add(tag + ":" + reason);
        }

        @Override
        public void onSuccess(String tag, Map<String, String> kinds) {
            // Successes go into the same list, so any unexpected success breaks the equality
            // check.
            errors.add("success " + kinds);
        }

        @Override
        public void onError(String reason) {
        }

        @Override
        public void onSuccess(Map<String, String> kinds) {
        }
    };

    private void installService(int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.samsung.android.game.cloudgame.service";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void onlyASystemServiceMakesTheCloudEnvironment() {
        // The first call finds no service at all. The second finds it installed without
        // FLAG_SYSTEM, and both fail the same way.
        CloudDevSdk.INSTANCE.request(app, "t", Collections.singletonList("gaid"), callback);
        installService(0);
        CloudDevSdk.INSTANCE.send(app, "t", Collections.singletonMap("k", "v"), callback);
        assertEquals(List.of("t:This is not CloudEnvironment", "t:This is not CloudEnvironment"), errors);
    }

    @Test
    public void checksTagKindsAndTheAdIdPermissionInOrder() {
        // With the service installed as a system app, the environment check passes and the
        // argument checks are reached.
        installService(ApplicationInfo.FLAG_SYSTEM);
        app.getApplicationInfo().targetSdkVersion = 34;
        // Each call fails a different check in turn: an empty tag is reported before the kinds, an
        // empty kind list before the permission, and a valid call then fails because the app lacks
        // the AD_ID permission.
        CloudDevSdk.INSTANCE.request(app, "", Collections.singletonList("gaid"), callback);
        CloudDevSdk.INSTANCE.request(app, "t", Collections.emptyList(), callback);
        CloudDevSdk.INSTANCE.request(app, "t", Collections.singletonList("gaid"), callback);
        assertEquals(List.of(":Empty tag value is detected", "t:Empty kind list is detected",
                "t:There is no AD_ID permission"), errors);
    }
}
