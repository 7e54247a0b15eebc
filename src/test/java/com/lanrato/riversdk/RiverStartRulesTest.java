/*
 * Robolectric tests of three startup rules. UrlPaths builds each URL from a ServerConfig base URL,
 * and a base saved under ServerConfig.PREFS replaces the shipped one. SDKInformation joins
 * SDKConfig, the manifest meta-data and a separate cloud-settings preference file. RequestFilter
 * picks which requests to intercept by method, path, URL and host. Each test clears the
 * preferences it writes, because ServerConfig, SDKInformation and RequestFilter are shared
 * instances whose state would otherwise reach the next test.
 */
package com.lanrato.riversdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alvelor.mysdk.MyActivity;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.config.ServerConfig;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.request.RequestFilter;
import com.lanrato.riversdk.urls.UrlPaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RiverStartRulesTest {
    private MyActivity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its SharedPreferences
        // and resources are ready for every test.
        activity = Robolectric.buildActivity(MyActivity.class).setup().get();
    }

    @Test
    public void serverBaseUrlsComeFromTheShippedSettingUnlessASavedOneReplacesIt() {
        ServerConfig config = ServerConfig.getInstance();
        // Clearing first leaves only the shipped base URLs, so a saved base left by another test
        // cannot change the expected URLs.
        activity.getSharedPreferences(ServerConfig.PREFS, Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals("http://127.0.0.1:18091/s7/gameButton/buttonList", UrlPaths.INSTANCE.getGameButtonListUrl());
        // a leading "/" of the path does not double the separator
        assertEquals("http://127.0.0.1:18091/s1/center/user_info/completion_url", UrlPaths.INSTANCE.getCompletionUrl());
        // A server index with no base URL gives an empty string, not null.
        assertEquals("", config.getServerUrl(2));

        // Saved bases are keyed "server.<index>". Only index 7 is replaced here, so sdkInit moves
        // to the new base while login keeps its shipped s1 base; "mode" set to "vgm" turns on
        // isVgmMode.
        activity.getSharedPreferences(ServerConfig.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server.7", "http://127.0.0.1:9/seven").putString("mode", "vgm").commit();
        // The override is read right after commit, with no new setup call, so UrlPaths sees saved
        // values at call time.
        assertEquals("http://127.0.0.1:9/seven/sdkInit", UrlPaths.INSTANCE.getSdkInitUrl());
        assertEquals("http://127.0.0.1:18091/s1/login/sdk_login", UrlPaths.INSTANCE.getLoginUrl());
        assertTrue(UrlPaths.INSTANCE.isVgmMode());
        // Cleared again so later tests see only the shipped bases.
        activity.getSharedPreferences(ServerConfig.PREFS, Context.MODE_PRIVATE).edit().clear().commit();
    }

    @Test
    public void configurationJoinsTheShippedConfigTheManifestAndTheStoredCloudSettings() {
        SDKInformation info = SDKInformation.getInstance();
        // reset before initSDKConfig, so values left by another test cannot answer these checks.
        info.reset();
        // The config class is named by its fully qualified name. Its GAMECODE constant is expected
        // in getConfigMap, while RiverSDK.Pid and PRODUCTID are expected in getMetaData.
        info.initSDKConfig(activity, "com.lanrato.riversdk.core.config.SDKConfig");
        assertEquals(SDKConfig.GAMECODE, info.getConfigMap().getStringData("GAMECODE"));
        assertEquals("1", info.getMetaData().getStringData("RiverSDK.Pid"));
        assertEquals(SDKConfig.PRODUCTID, info.getMetaData().getStringData("PRODUCTID"));
        assertEquals(PlatformInfo.Platform.GOOGLEPLAY, info.getPlatform());
        // no stored language: the LANGUAGE resource; a stored cloud setting replaces it
        assertEquals("2", info.getRiverSDKSettings(activity).getAppLanguage());
        // "fb, gg" is expected to give a list of two entries, so the stored value is split at its
        // comma.
        activity.getSharedPreferences("RIVERSDK_CLOUD_SETTINGS_SP_FILE", Context.MODE_PRIVATE).edit()
                .putString("RIVERSDK_APP_LANGUAGE", "9").putString("RIVERSDK_THIRD_LOGIN_LIST", "fb, gg").commit();
        // reset between the write and the read, so the next getRiverSDKSettings builds the
        // settings from the newly stored values.
        info.reset();
        assertEquals("9", info.getRiverSDKSettings(activity).getAppLanguage());
        assertEquals(2, info.getRiverSDKSettings(activity).getThirdLoginList().size());
        // Cleared and reset so other tests fall back to the LANGUAGE resource.
        activity.getSharedPreferences("RIVERSDK_CLOUD_SETTINGS_SP_FILE", Context.MODE_PRIVATE).edit().clear().commit();
        info.reset();
    }

    @Test
    public void onlyPostRequestsOnTheSelectedPathsAndUrlsAreEncrypted() {
        // The paths are added to the shared instance, so the test uses "rules/..." paths of its
        // own.
        RequestFilter filter = RequestFilter.INSTANCE;
        filter.addAllowedPath("rules/pay");
        // Both conditions count: the same allowed path is refused for GET, and an unlisted path is
        // refused even for POST.
        assertTrue(filter.shouldIntercept("http://gw.example/rules/pay", "POST", null));
        assertFalse(filter.shouldIntercept("http://gw.example/rules/pay", "GET", null));
        assertFalse(filter.shouldIntercept("http://gw.example/rules/other", "POST", null));
        // an IP host needs the Host header
        assertFalse(filter.shouldIntercept("http://10.0.0.1/rules/pay", "POST", null));
        Map<String, String> headers = new HashMap<>();
        headers.put("Host", "gw.example");
        // With a Host header naming the gateway, the same IP URL is intercepted.
        assertTrue(filter.shouldIntercept("http://10.0.0.1/rules/pay", "POST", headers));
        // a blocked path loses to an allowed URL, and a blocked URL wins over everything
        filter.addAllowedPath("rules/order");
        // The same path is both allowed and blocked; the blocked entry wins, giving the order
        // blocked URL > allowed URL > blocked path > allowed path.
        filter.addBlockedPath("rules/order");
        assertFalse(filter.shouldIntercept("http://gw.example/rules/order", "POST", null));
        filter.addAllowedUrl("http://gw.example/rules/order");
        assertTrue(filter.shouldIntercept("http://gw.example/rules/order", "POST", null));
        filter.addBlockedUrl("http://gw.example/rules/order");
        assertFalse(filter.shouldIntercept("http://gw.example/rules/order", "POST", null));
    }
}
