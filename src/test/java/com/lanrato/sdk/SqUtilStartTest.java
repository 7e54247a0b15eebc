package com.lanrato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.alvelor.mysdk.MyActivity;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.playergameevent.PlayerGameEvent;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.config.ServerConfig;
import com.lanrato.riversdk.functions.pgs.PGSSocialHandler;
import com.lanrato.riversdk.router.Router;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.request.RequestFilter;
import com.lanrato.riversdk.tca.TcaManager;
import com.lanrato.standin.RiverStandInServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SqUtilStartTest {
    private RiverStandInServer server;
    /**
     * nanoTime makes the tag differ per test instance, so a value stored by an earlier test cannot
     * satisfy the settings check.
     */
    private final String userCenterTag = "tag-" + System.nanoTime();

    @Before
    public void setUp() throws Exception {
        // Each setting is keyed by the product id; the encryption flag and the tag are what the
        // init test later looks for.
        server = new RiverStandInServer(0).addGame(SDKConfig.PRODUCTID, SDKConfig.SECRETKEY)
                .setSetting(SDKConfig.PRODUCTID, "RIVERSDK_SDK_USE_PARAMS_ENCRYPT", "1")
                .setSetting(SDKConfig.PRODUCTID, "RIVERSDK_USERCENTER_TAG", userCenterTag).start();
        Context app = RuntimeEnvironment.getApplication();
        // Only slots 3 and 7 are set: sdkInit and the button list use 7, and the FAQ url is built
        // from 3.
        app.getSharedPreferences(ServerConfig.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server.3", server.baseUrl(3)).putString("server.7", server.baseUrl(7)).commit();
        SqUtil.riverSDKApi = null;
        SqUtil.isCreate = false;
        // These private statics are reset by reflection: with isLogin false a deep link has to
        // wait for the login, and _deepLink starts empty.
        setStatic("isLogin", false);
        setStatic("_deepLink", "");
        UnityPlayer.sentMessages.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The field is static, so null is the target. It throws NoSuchFieldException if SqUtil has no
     * field with that name.
     */
    private static void setStatic(String name, Object value) throws Exception {
        Field field = SqUtil.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Polls for up to 10 seconds. Each pass runs whatever is queued on the main looper, so
     * callbacks posted there execute, then sleeps 10 ms so background work can progress. The last
     * check after the loop fails the test with "timed out".
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static String lastMessage(String prefix) {
        // Holds the list's monitor while scanning from newest to oldest. It returns the text after
        // the prefix, or null when no message matches.
        synchronized (UnityPlayer.sentMessages) {
            for (int i = UnityPlayer.sentMessages.size() - 1; i >= 0; i--) {
                if (UnityPlayer.sentMessages.get(i).startsWith(prefix)) {
                    return UnityPlayer.sentMessages.get(i).substring(prefix.length());
                }
            }
        }
        return null;
    }

    @Test
    public void initAnswersRunsTheInitTasksAndTheButtonListComesFromServer7() throws Exception {
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        SqUtil.Init(activity);

        // the init answer, as SqUtil logs it
        boolean answered = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AtlasPluginDemoActivity.TAG)) {
            // Only the fixed front of the init log line is matched: package, product id, the
            // result 1 and PTCODE; whatever follows is not checked.
            if (item.msg.startsWith("----------sqSDKInit-------------com.alvelor.mysdk  :" + SDKConfig.PRODUCTID + "  :1 :" + SDKConfig.PTCODE + " :")) {
                answered = true;
            }
        }
        assertTrue(answered);
        // init tasks: the encryption list, consent sync, and the remote settings from sdkInit
        await(() -> RequestFilter.INSTANCE.shouldIntercept("http://river.example/sdk/startup", "POST", null));
        // Consent sync is done when its last result reports isOldAggreed as "0".
        await(() -> "0".equals(TcaManager.INSTANCE.getLastSync().get("isOldAggreed")));
        await(() -> userCenterTag.equals(SDKInformation.getInstance().getRiverSDKSettings(activity).getUserCenterTag()));
        assertTrue(RequestFilter.INSTANCE.shouldIntercept("http://river.example/login/sdk_login", "POST", null));
        RiverStandInServer.Request init = server.requests().stream().filter(r -> r.path.equals("sdkInit")).findFirst().get();
        // sdkInit goes to slot 7 and names the app's package.
        assertEquals(7, init.serverId);
        assertEquals("com.alvelor.mysdk", init.params.get("packageName"));

        SqUtil.sqSdkGetButtonList();
        // The button list reaches the game as a Unity message holding a JSON array.
        await(() -> lastMessage("AndroidBright SDKEvent GetButtonListBack_") != null);
        JSONArray list = new JSONArray(lastMessage("AndroidBright SDKEvent GetButtonListBack_"));
        assertEquals(2, list.length());
        JSONObject faq = list.getJSONObject(0);
        assertEquals("faq", faq.getString("type"));
        // The FAQ button's url is slot 3's base url plus the support page with this game's id.
        assertTrue(faq.getString("url").startsWith(server.baseUrl(3) + "platform/support.html?gameId=" + SDKConfig.PRODUCTID));
    }

    @Test
    public void aDeepLinkWaitsForTheLoginThenGoesToUnityAtOnce() throws Exception {
        // Launching with a VIEW intent gives the SDK a deep link before anyone is logged in.
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("alvelor://open?item=7"));
        ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class, launch).setup();
        SqUtil.Init(controller.get());
        // Before login, no deep-link message goes to Unity.
        assertNull(lastMessage("AndroidBright SDKEvent deepLinkCallBack_"));

        // the login flow answers the switch-account callback SqUtil registered
        Map<String, String> user = new HashMap<>();
        user.put("userId", "u1");
        // Calls the callback SqUtil registered directly, with code 1 and a user id, the way the
        // login flow answers it.
        SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH_ACCOUNT).onResult(1, user);
        JSONObject login = new JSONObject(lastMessage("AndroidBright SDKEvent loginSuccess_"));
        assertEquals("switchAcoountLogin", login.getString("fun"));
        // The held deep link rides inside the login message as its own JSON string under
        // "deepLink".
        assertEquals("alvelor://open?item=7", new JSONObject(login.getString("deepLink")).getString("url"));

        // After login, a new intent's link is sent to Unity at once as its own message, typed
        // deep_link.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("alvelor://open?item=8")));
        JSONObject pushed = new JSONObject(lastMessage("AndroidBright SDKEvent deepLinkCallBack_"));
        JSONObject link = new JSONObject(pushed.getString("deepLink"));
        assertEquals("deep_link", link.getString("type"));
        assertEquals("alvelor://open?item=8", link.getString("url"));
    }

    @Test
    public void aRequestSignedWithAnotherKeyIsRefusedAndTheButtonListIsEmpty() throws Exception {
        // Replaces the server with one that knows the game under a different key. Only slot 7 is
        // re-pointed, which is the slot the button list uses.
        server.stop();
        server = new RiverStandInServer(0).addGame(SDKConfig.PRODUCTID, "another-key").start();
        RuntimeEnvironment.getApplication().getSharedPreferences(ServerConfig.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server.7", server.baseUrl(7)).commit();
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        SqUtil.Init(activity);
        SqUtil.sqSdkGetButtonList();
        await(() -> lastMessage("AndroidBright SDKEvent GetButtonListBack_") != null);
        // The request reached the server but was refused, and the game gets an empty array rather
        // than no answer.
        assertEquals("[]", lastMessage("AndroidBright SDKEvent GetButtonListBack_"));
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("gameButton/buttonList")));
    }

    @Test
    public void achievementsAndGameStatsReachTheRoutedPlayGamesHandler() throws Exception {
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        SqUtil.Init(activity);
        // what the Play Games sign-in configures
        PlatformInfo.setWebOauthId("web-client-id");

        SqUtil.sqSDKUnlockAchievement("ach_1");
        // A successful unlock echoes the achievement id back to the game.
        assertEquals("ach_1", lastMessage("AndroidBright SDKEvent unLockAchievementSuccess_"));
        assertTrue(Router.getInstance().getRoute("/pgs/social").getTarget() instanceof PGSSocialHandler);
        assertTrue(PlayGames.getAchievementsClient(activity).unlocked.contains("ach_1"));

        // content is JSON inside a JSON string. Its flat values become event properties, and the
        // number 3 arrives as a Long.
        SqUtil.sqSDKRecordAndUploadGameStats("{\"eventName\":\"level_up\",\"content\":\"{\\\"level\\\":3,\\\"hero\\\":\\\"ann\\\"}\"}");
        assertEquals("1", lastMessage("AndroidBright SDKEvent recordAndUploadGameStats_"));
        PlayerGameEvent last = lastEvent(activity);
        assertEquals("level_up", last.name);
        assertEquals(3L, last.properties.get("level"));
        // a nested object is no game-stats value: nothing is recorded
        SqUtil.sqSDKRecordAndUploadGameStats("{\"eventName\":\"bag\",\"content\":\"{\\\"items\\\":{\\\"a\\\":1}}\"}");
        // A nested value makes the call answer "0", and the last uploaded event stays level_up.
        assertEquals("0", lastMessage("AndroidBright SDKEvent recordAndUploadGameStats_"));
        assertEquals("level_up", lastEvent(activity).name);
    }

    /**
     * Reads the newest event the stats client uploaded; with none it throws
     * IndexOutOfBoundsException.
     */
    private static PlayerGameEvent lastEvent(MyActivity activity) {
        java.util.List<PlayerGameEvent> events = PlayGames.getGameStatsClient(activity).uploaded;
        return events.get(events.size() - 1);
    }
}
