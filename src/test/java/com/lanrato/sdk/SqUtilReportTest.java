package com.lanrato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alvelor.mysdk.MyActivity;
import com.lanrato.riversdk.config.ServerConfig;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.privacy.PrivacyManager;
import com.lanrato.standin.RiverStandInServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SqUtilReportTest {
    /**
     * Captured when the test instance is built and restored in tearDown, because
     * sdkSetLocalLanguage changes the JVM-wide default locale and that would leak into later
     * tests.
     */
    private final Locale deviceLocale = Locale.getDefault();
    private RiverStandInServer server;
    private MyActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new RiverStandInServer(0).addGame(SDKConfig.PRODUCTID, SDKConfig.SECRETKEY)
                .addAccount(SDKConfig.PRODUCTID, "ann", "pw-ann").start();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(ServerConfig.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server.1", server.baseUrl(1)).putString("server.7", server.baseUrl(7)).commit();
        // SqUtil keeps this state in statics, so without the reset a later test would reuse the
        // api and skip its own Init work.
        SqUtil.riverSDKApi = null;
        SqUtil.isCreate = false;
        UserInformation.getInstance().clearInfo(app);
        UnityPlayer.sentMessages.clear();
        // setup() drives the activity through create, start and resume, after all the resets
        // above.
        activity = Robolectric.buildActivity(MyActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The locale is restored even though only the language test changes it, so every test
        // leaves the default as it found it.
        server.stop();
        Locale.setDefault(deviceLocale);
    }

    /**
     * Filters every captured request by exact path and returns a new list on each call, so a call
     * after further traffic sees the new requests too.
     */
    private List<RiverStandInServer.Request> requests(String path) {
        return server.requests().stream().filter(r -> r.path.equals(path)).collect(Collectors.toList());
    }

    /**
     * Scans from the newest event back, so the latest event with that name wins. It returns null
     * when none matched, and a caller's following get then fails with a NullPointerException.
     */
    private static Map<String, Object> lastEvent(String name) {
        List<Map<String, Object>> events = RiverDataMonitor.getInstance().getEvents();
        for (int i = events.size() - 1; i >= 0; i--) {
            if (name.equals(events.get(i).get("event"))) {
                return events.get(i);
            }
        }
        return null;
    }

    /**
     * Stores ann's credentials with auto login on, runs the auto-login path and waits up to 10
     * seconds for the login status to turn true.
     */
    private void signIn() throws Exception {
        PrivacyManager.getInstance().saveAccount(activity, "ann", "pw-ann", UserType.NORMAL_TYPE);
        PrivacyManager.getInstance().setAutoLogin(activity, true);
        SqUtil.sqSDKAutoLogin();
        SqUtilStartTest.await(() -> UserInformation.getInstance().getLoginStatus());
    }

    @Test
    public void theRoleEnteringAServerIsKeptTrackedAndReportedToTheAccountServer() throws Exception {
        SqUtil.Init(activity);
        signIn();
        // a report without its castle level ("level") sends nothing
        SqUtil.reportServerCode("{\"serverId\":\"s0\",\"roleId\":\"r0\",\"roleName\":\"Zed\",\"roleLevel\":\"3\"}");
        // Only this report carries "level", so it is the one request the wait below expects.
        SqUtil.reportServerCode("{\"serverId\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"Ann\",\"level\":\"4\",\"roleLevel\":\"12\"}");
        SqUtilStartTest.await(() -> requests("add_server").size() == 1);

        Map<String, String> sent = requests("add_server").get(0).params;
        assertEquals(1, requests("add_server").get(0).serverId);
        assertEquals(UserInformation.getInstance().getUserId(), sent.get("uid"));
        assertEquals("ann", sent.get("login_account"));
        assertEquals("s1", sent.get("serverId"));
        assertEquals("r1", sent.get("roleId"));
        assertEquals("12", sent.get("roleLevel"));
        // The report's "level" field is sent under the name castleLevel.
        assertEquals("4", sent.get("castleLevel"));
        // without vipLevel and money the game's defaults go
        assertEquals("1", sent.get("vipLevel"));
        assertEquals("0", sent.get("diamonds"));
        // Besides the request, the entered server, role name and role level are kept in
        // UserInformation for later calls.
        assertEquals("s1", UserInformation.getInstance().getServerId());
        assertEquals("Ann", UserInformation.getInstance().getRoleName());
        assertEquals("12", UserInformation.getInstance().getRoleLevel());
        // The same role also shows up in the data monitor's newest add_server event.
        assertEquals("r1", lastEvent("add_server").get("roleId"));
    }

    @Test
    public void aNewRoleIsTrackedAndReportedOnceItsNameIsGiven() throws Exception {
        SqUtil.Init(activity);
        // This role has no roleName, so nothing is sent for it and the wait below counts one
        // create_character request.
        SqUtil.sqSDKReportCreateCharacterCode("{\"serverId\":\"s1\",\"roleId\":\"r0\"}");
        SqUtil.sqSDKReportCreateCharacterCode("{\"serverId\":\"s1\",\"roleId\":\"r2\",\"roleName\":\"Bea\"}");
        SqUtilStartTest.await(() -> requests("create_character").size() == 1);

        Map<String, String> sent = requests("create_character").get(0).params;
        assertEquals("r2", sent.get("roleId"));
        assertEquals("Bea", sent.get("roleName"));
        assertEquals("s1", sent.get("serverId"));
        // The data monitor records the named role as well.
        assertEquals("r2", lastEvent("create_character").get("roleId"));
        // creating a role is not entering a server
        assertEquals("", UserInformation.getInstance().getRoleId());
    }

    @Test
    public void aGameEventIsTrackedWithItsLastValueAndNotWithoutValues() throws Exception {
        SqUtil.Init(activity);
        // eventValues is a nested object with a single entry. Its key lands in eventName and its
        // number comes back as the string "7" in eventValue, under the fixed group and the outer
        // eventName as type.
        SqUtil.appsflyerUpLoad("{\"eventName\":\"af_level_achieved\",\"eventValues\":{\"af_level\":7}}");
        Map<String, Object> event = lastEvent("game_event");
        assertEquals("custom_sdk_statistics", event.get("group"));
        assertEquals("af_level_achieved", event.get("type"));
        assertEquals("af_level", event.get("eventName"));
        assertEquals("7", event.get("eventValue"));

        // Counting before and after shows that a call with no eventValues adds no event at all.
        int before = RiverDataMonitor.getInstance().getEvents().size();
        SqUtil.appsflyerUpLoad("{\"eventName\":\"af_purchase\"}");
        assertEquals(before, RiverDataMonitor.getInstance().getEvents().size());
    }

    @Test
    public void theLanguageTheGameSetsIsKeptAndGoesWithTheNextRequests() throws Exception {
        SqUtil.Init(activity);
        // The numeric code is kept as given and also switches the default locale, which is what
        // the request below reads.
        SqUtil.sdkSetLocalLanguage("9");
        assertEquals("9", UserInformation.getInstance().getAppLanguage());
        assertEquals("ja-JP", Locale.getDefault().toLanguageTag());
        // not a number: nothing changes
        SqUtil.sdkSetLocalLanguage("ja");
        assertEquals("9", UserInformation.getInstance().getAppLanguage());

        SqUtil.sqSdkGetButtonList();
        SqUtilStartTest.await(() -> requests("gameButton/buttonList").size() == 1);
        // The next request carries the locale's language tag, not the stored code.
        assertEquals("ja-JP", requests("gameButton/buttonList").get(0).params.get("language"));
    }

    @Test
    public void theAdvertisingIdIsTheOneTheSdkKeepsOnceItStarted() throws Exception {
        // Before Init has run, the call answers an empty string rather than null.
        assertEquals("", SqUtil.GetGoogleAdvertisingId());
        // a new process: the SDK has not started, no id is kept in memory or on the device
        SDKInformation info = SDKInformation.getInstance();
        // reset plus clearing the private googleAdId field through reflection leaves
        // SDKInformation with no id at all, so only Init can supply one.
        info.reset();
        Field gaid = SDKInformation.class.getDeclaredField("googleAdId");
        gaid.setAccessible(true);
        gaid.set(info, "");
        SqUtil.Init(activity);
        String gpid = SqUtil.GetGoogleAdvertisingId();
        assertFalse(gpid.isEmpty());
        // The game gets exactly the id SDKInformation now holds.
        assertEquals(info.getGaid(), gpid);
    }
}
