/*
 * Robolectric tests of sign-in as Unity drives it through SqUtil: auto login with a saved account
 * or a saved server session, its failures, account switching, and the Play Games sign-in that
 * starts with Init. setUp gives a RiverStandInServer the game, two accounts and a Play Games
 * player bound to user 100000, and points servers 1 and 7 at it. It then wipes SqUtil's statics,
 * the signed-in user and Unity's messages before building the activity. Results arrive
 * asynchronously, so tests poll with SqUtilStartTest.await, then read the newest matching Unity
 * message or the server's recorded requests.
 */
package com.lanrato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.alvelor.mysdk.MyActivity;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.PlayGamesSdk;
import com.lanrato.riversdk.pgs.PgsManager;
import com.lanrato.riversdk.playgames.PgsProvider;
import com.lanrato.riversdk.config.ServerConfig;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.privacy.PrivacyManager;
import com.lanrato.standin.RiverStandInServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SqUtilLoginTest {
    /**
     * Prefixes of the messages the SDK sends to Unity; the result's JSON follows the prefix.
     */
    private static final String SUCCESS = "AndroidBright SDKEvent loginSuccess_";
    private static final String FAIL = "AndroidBright SDKEvent loginFail_";
    private RiverStandInServer server;
    private MyActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new RiverStandInServer(0).addGame(SDKConfig.PRODUCTID, SDKConfig.SECRETKEY)
                .addAccount(SDKConfig.PRODUCTID, "ann", "pw-ann").addAccount(SDKConfig.PRODUCTID, "bob", "pw-bob")
                .bindPlayer(SDKConfig.PRODUCTID, PlayersClient.PLAYER_ID, "100000").start();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(ServerConfig.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server.1", server.baseUrl(1)).putString("server.7", server.baseUrl(7)).commit();
        SqUtil.riverSDKApi = null;
        SqUtil.isCreate = false;
        // Clears the user an earlier test signed in, so each test starts signed out.
        UserInformation.getInstance().clearInfo(app);
        UnityPlayer.sentMessages.clear();
        activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        SqUtil.Init(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Counts the Play Games bind calls the server recorded; the start-up sign-in makes one.
     */
    private long bindRequests() {
        return server.requests().stream().filter(r -> r.path.equals("pgs/sdk_bind")).count();
    }

    /** What an earlier login on this device left: the account, its type, auto login on. */
    private void savedAccount(String name, String password) {
        PrivacyManager.getInstance().saveAccount(activity, name, password, UserType.NORMAL_TYPE);
        PrivacyManager.getInstance().setAutoLogin(activity, true);
    }

    /**
     * Waits until a message with the prefix exists, then parses the newest one, so a test that
     * expects a fresh result clears the list first.
     */
    private static JSONObject awaitMessage(String prefix) throws Exception {
        SqUtilStartTest.await(() -> last(prefix) != null);
        return new JSONObject(last(prefix));
    }

    private static String last(String prefix) {
        // The scan runs under the list's lock and walks back from the end, so the newest match
        // wins; null means none was sent.
        synchronized (UnityPlayer.sentMessages) {
            for (int i = UnityPlayer.sentMessages.size() - 1; i >= 0; i--) {
                if (UnityPlayer.sentMessages.get(i).startsWith(prefix)) {
                    return UnityPlayer.sentMessages.get(i).substring(prefix.length());
                }
            }
        }
        return null;
    }

    /** The last request to the account server (server 1); the web cache's requests go on beside it. */
    private RiverStandInServer.Request lastAccountRequest() {
        List<RiverStandInServer.Request> requests = server.requests();
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).serverId == 1) {
                return requests.get(i);
            }
        }
        return null;
    }

    @Test
    public void autoLoginWithTheSavedAccountSignsInThroughTheAccountServer() throws Exception {
        savedAccount("ann", "pw-ann");
        SqUtil.sqSDKAutoLogin();
        // The success JSON names the call that produced it in fun and carries the user id
        // UserInformation now holds.
        JSONObject login = awaitMessage(SUCCESS);
        assertEquals("autoLogin", login.getString("fun"));
        assertEquals("NORMAL_TYPE", login.getString("userType"));
        assertEquals(UserInformation.getInstance().getUserId(), login.getString("userId"));
        assertFalse(login.getString("userId").isEmpty());
        assertFalse(login.getString("timeStamp").isEmpty());
        assertEquals(SDKConfig.GAMECODE, login.getString("gameCode"));
        for (String key : new String[]{"device", "channelId", "is_gp_bind", "is_fb_bind", "is_tw_bind", "afid"}) {
            assertTrue(key, login.has(key));
        }
        RiverStandInServer.Request request = lastAccountRequest();
        assertEquals(1, request.serverId);
        // A first auto login sends the saved name and password to login/sdk_login on the account
        // server.
        assertEquals("login/sdk_login", request.path);
        assertEquals("ann", request.params.get("loginName"));
        assertTrue(UserInformation.getInstance().getLoginStatus());
    }

    @Test
    public void autoLoginWithAWrongPasswordIsRefusedTurnsAutoLoginOffAndOpensTheLoginScreen() throws Exception {
        savedAccount("ann", "not-her-password");
        SqUtil.sqSDKAutoLogin();
        // A refused password is shown as the server's toast rather than told to Unity: no
        // loginFail_ is sent, and auto login is switched off so the next start won't retry the
        // same password.
        SqUtilStartTest.await(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SDKLoginActivity.class.getName(), started.getComponent().getClassName());
        assertNull(last(FAIL));
        assertFalse(UserInformation.getInstance().getLoginStatus());
        assertFalse(PrivacyManager.getInstance().isAutoLogin(activity));
    }

    @Test
    public void playGamesSignsInAtStartAndTheServerFindsThePlayerBound() throws Exception {
        PgsManager pgs = PgsProvider.getManager();
        // The start-up sign-in runs without a call from the test, and its single bind request
        // shows it has finished.
        SqUtilStartTest.await(() -> bindRequests() == 1);
        SqUtilStartTest.await(pgs::isPgsLoggedIn);
        assertTrue(PlayGamesSdk.initialized);
        assertEquals(PlayersClient.PLAYER_ID, pgs.getPlayerId());
        RiverStandInServer.Request bind = server.requests().stream().filter(r -> r.path.equals("pgs/sdk_bind")).findFirst().get();
        assertEquals(PlayersClient.PLAYER_ID, bind.params.get("playerId"));
        // The bind carries the Play player id and a non-empty server auth token, and a successful
        // sign-in leaves the fail count at 0.
        assertFalse(bind.params.get("serverAuthToken").isEmpty());
        assertEquals(0, pgs.getFailCount(activity));
    }

    @Test
    public void theNextStartSignsInWithTheServersSessionAndAnExpiredOneFallsBackToTheAccount() throws Exception {
        savedAccount("ann", "pw-ann");
        SqUtil.sqSDKAutoLogin();
        String userId = awaitMessage(SUCCESS).getString("userId");

        // next start: the session the server gave is used, not the password
        UnityPlayer.sentMessages.clear();
        // Clearing only the in-memory user acts as a fresh start: the session saved by the first
        // login remains, so auto login uses auto_login_v2 and gets the same user id.
        UserInformation.getInstance().clearInfo(activity);
        SqUtil.sqSDKAutoLogin();
        assertEquals(userId, awaitMessage(SUCCESS).getString("userId"));
        assertEquals("auto_login_v2/sdk_login", lastAccountRequest().path);

        // a session the server no longer knows: the saved account signs in again
        PrivacyManager.getInstance().saveUserInfo(activity, UserType.NORMAL_TYPE, new JSONObject().put("userId", userId).put("token", "stale"));
        UnityPlayer.sentMessages.clear();
        UserInformation.getInstance().clearInfo(activity);
        SqUtil.sqSDKAutoLogin();
        assertEquals(userId, awaitMessage(SUCCESS).getString("userId"));
        assertEquals("login/sdk_login", lastAccountRequest().path);
    }

    @Test
    public void aSessionTheServerNoLongerKnowsOfAFacebookAccountOpensTheLoginScreen() throws Exception {
        // A Facebook account is saved with no name or password to fall back on, so its stale
        // session ends at the login screen.
        PrivacyManager.getInstance().saveAccount(activity, "", "", UserType.FACEBOOK_TYPE);
        PrivacyManager.getInstance().setAutoLogin(activity, true);
        PrivacyManager.getInstance().saveUserInfo(activity, UserType.FACEBOOK_TYPE, new JSONObject().put("userId", "100001").put("token", "stale"));
        SqUtil.sqSDKAutoLogin();
        // The login screen is started only after the server answers, so the test waits for the
        // intent before reading it.
        SqUtilStartTest.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(SDKLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("auto_login_v2/sdk_login", lastAccountRequest().path);
    }

    @Test
    public void anotherAccountSignedInWhileSignedInGoesToTheSwitchAccountCallback() throws Exception {
        savedAccount("ann", "pw-ann");
        SqUtil.sqSDKAutoLogin();
        String ann = awaitMessage(SUCCESS).getString("userId");
        UnityPlayer.sentMessages.clear();
        // UserInformation is not cleared here, so Ann is still signed in when Bob logs in, and the
        // success is reported with fun switchAcoountLogin and another user id.
        PrivacyManager.getInstance().clearSession(activity);
        savedAccount("bob", "pw-bob");
        SqUtil.sqSDKAutoLogin();
        JSONObject bob = awaitMessage(SUCCESS);
        assertEquals("switchAcoountLogin", bob.getString("fun"));
        assertFalse(ann.equals(bob.getString("userId")));
    }

    @Test
    public void withoutASavedAccountAutoLoginOpensTheLoginScreen() {
        SqUtil.sqSDKAutoLogin();
        // Without a saved account the login screen starts at once, with no server call, so no
        // await is needed; its extra names the view to show.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SDKLoginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("com.lanrato.riversdk.global.login.view.GlobalLoginContentView", started.getStringExtra(SDKLoginActivity.IVIEW_CLASS_PATH));
        assertTrue(server.requests().stream().noneMatch(r -> r.serverId == 1 && r.path.contains("login")));
    }

    @Test
    public void afterTheMaximumOfDeclinedPlayGamesSignInsTheStartNoLongerAsks() throws Exception {
        PgsManager pgs = PgsProvider.getManager();
        SqUtilStartTest.await(() -> bindRequests() == 1);
        // Counts 0, 1 and 2 are not yet enough to skip sign-in; the third increment reaches the
        // limit.
        for (int i = 0; i < 3; i++) {
            assertFalse(pgs.shouldSkipSignIn(activity));
            pgs.increaseSignInFailCount(activity);
        }
        boolean[] completed = new boolean[1];
        // At the limit getPgsId calls back before it returns and sends no second bind request.
        pgs.getPgsId(activity, () -> completed[0] = true);
        assertTrue(completed[0]);
        assertEquals(1, bindRequests());
    }
}
