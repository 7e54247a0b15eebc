/*
 * Checks the URLs the SDK builds for its web pages and the screen that opens them. SqUtil.openFAQ,
 * OpenLink and requestSDKUserProfile start WebViewActivity with a URL extra, and the tests take
 * that intent from Robolectric's queue of started activities and parse it. setUp points server ids
 * 1, 3 and 7 at a RiverStandInServer, clears the stored session and runs SqUtil.Init on a fresh
 * activity. logIn then writes a session into the UserInformation singleton by reflection. Signed
 * URLs are checked against Digests.digest of the session values, and the show and dismiss
 * callbacks against log lines under AtlasPluginDemoActivity.TAG.
 */
package com.lanrato.riversdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.alvelor.mysdk.MyActivity;
import com.lanrato.riversdk.config.ServerConfig;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.crypto.Digests;
import com.lanrato.sdk.AtlasPluginDemoActivity;
import com.lanrato.sdk.SqUtil;
import com.lanrato.standin.RiverStandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private RiverStandInServer server;
    private MyActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new RiverStandInServer(0).addGame(SDKConfig.PRODUCTID, SDKConfig.SECRETKEY).start();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(ServerConfig.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server.1", server.baseUrl(1)).putString("server.3", server.baseUrl(3))
                .putString("server.7", server.baseUrl(7)).commit();
        // Reset before Init so that SqUtil is set up with this test's activity.
        SqUtil.riverSDKApi = null;
        SqUtil.isCreate = false;
        // Clears the shared session so a test has one only if it calls logIn; tearDown clears it
        // again so no session carries into the next test.
        UserInformation.getInstance().clearInfo(app);
        activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        SqUtil.Init(activity);
    }

    @After
    public void tearDown() throws Exception {
        UserInformation.getInstance().clearInfo(activity);
        server.stop();
    }

    /** The session the login flow leaves behind (the login path is not in this build). */
    private static void logIn() throws Exception {
        UserInformation user = UserInformation.getInstance();
        set(user, "loginStatus", true);
        set(user, "userId", "u1");
        set(user, "loginAccount", "MVFN:alice");
        set(user, "loginToken", "tok1");
        set(user, "loginTimeStamp", "1700000000");
    }

    /**
     * getDeclaredField finds only fields declared on the target's own runtime class, not inherited
     * ones; setAccessible lets it write private fields.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * Idles the main looper so a posted startActivity has run, then pops the next started intent.
     * Each call uses up one intent and returns null when none is queued. It fails if the started
     * screen is not WebViewActivity.
     */
    private Intent startedWebScreen() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The query of a page URL, also where it follows a "#/route" (the pages' hash routes). */
    private static Uri query(String url) {
        // Parses everything after the first '?' under a dummy http URL, so a query that follows a
        // hash route such as "#/mylist?a=b" is still readable. A URL with no '?' gives indexOf -1,
        // and then the whole URL becomes the query.
        return Uri.parse("http://q/?" + url.substring(url.indexOf('?') + 1));
    }

    /**
     * Looks for an exact message match among all entries logged under the tag so far in the test.
     */
    private static boolean logged(String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AtlasPluginDemoActivity.TAG)) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void faqOpensTheWebScreenBehindTheSignedDirectLoginAndTellsShowAndDismiss() throws Exception {
        logIn();
        SqUtil.openFAQ();
        Intent intent = startedWebScreen();
        Uri page = Uri.parse(intent.getStringExtra("URL"));
        // With a session the FAQ goes through server 1's login/dirLogin, and the real page travels
        // in the forward parameter.
        assertTrue(page.toString().startsWith(server.baseUrl(1) + "login/dirLogin?"));
        String ts = page.getQueryParameter("timeStamp");
        // The timeStamp is read back from the URL so the sign can be recomputed; the values are
        // joined in the order userId, token, game code, timeStamp, secret key, and a change in
        // that order changes the digest.
        assertEquals(Digests.digest("u1" + "tok1" + SDKConfig.GAMECODE + ts + SDKConfig.SECRETKEY), page.getQueryParameter("sign"));
        assertEquals("MVFN:alice", page.getQueryParameter("loginAccount"));
        assertEquals(SDKConfig.PRODUCTID, page.getQueryParameter("gameId"));
        String forward = page.getQueryParameter("forward");
        assertTrue(forward, forward.startsWith(server.baseUrl(3) + "platform/support.html#/mylist?"));
        // userName is the part of loginAccount after the colon: "MVFN:alice" gives "alice".
        assertEquals("alice", query(forward).getQueryParameter("userName"));

        // Builds the activity from the captured intent, as Android would start it. onViewShow is
        // logged during setup, and onViewDismiss only after back and destroy.
        ActivityController<WebViewActivity> screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        assertTrue(logged("faq: onViewShow"));
        assertFalse(logged("faq: onViewDismiss"));
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        assertTrue(logged("faq: onViewDismiss"));
    }

    @Test
    public void openLinkOpensTheGivenLinkWithThePublicParameters() throws Exception {
        SqUtil.OpenLink("https://news.example/a?x=1");
        // Without a session the link keeps its host and its own query, gains gameId, and gets no
        // sign.
        Uri page = Uri.parse(startedWebScreen().getStringExtra("URL"));
        assertEquals("news.example", page.getHost());
        assertEquals("1", page.getQueryParameter("x"));
        assertEquals(SDKConfig.PRODUCTID, page.getQueryParameter("gameId"));
        assertNull(page.getQueryParameter("sign"));

        // with a session the link opens behind the signed direct login
        logIn();
        SqUtil.OpenLink("https://news.example/a?x=1");
        Uri signed = Uri.parse(startedWebScreen().getStringExtra("URL"));
        assertTrue(signed.toString().startsWith(server.baseUrl(1) + "login/dirLogin?"));
        // With a session, the signed wrapper carries the user id as uid, and the original link,
        // with loginAccount added, moves into forward.
        assertEquals("u1", signed.getQueryParameter("uid"));
        Uri forward = Uri.parse(signed.getQueryParameter("forward"));
        assertEquals("news.example", forward.getHost());
        assertEquals("MVFN:alice", forward.getQueryParameter("loginAccount"));
    }

    @Test
    public void userCenterOpensThePassportPageWithTheSession() throws Exception {
        logIn();
        SqUtil.requestSDKUserProfile();
        Intent intent = startedWebScreen();
        String url = intent.getStringExtra("URL");
        // The user centre goes straight to server 3's passport page under #/home, with no dirLogin
        // step; the token is sent as loginSign and the user id as loginUID.
        assertTrue(url.startsWith(server.baseUrl(3) + "platform/passport.html#/home?"));
        Uri page = query(url);
        assertEquals("tok1", page.getQueryParameter("loginSign"));
        assertEquals("u1", page.getQueryParameter("loginUID"));
        Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        assertTrue(logged("UserCenter onViewShow"));
    }

    @Test
    public void withoutASessionOnlyTheFaqOpensAndUnsigned() {
        // The user centre needs a session: without one no screen starts and a toast asks the user
        // to log in.
        SqUtil.requestSDKUserProfile();
        assertNull(startedWebScreen());
        assertEquals("Please log in first.", ShadowToast.getTextOfLatestToast());

        SqUtil.openFAQ();
        String url = startedWebScreen().getStringExtra("URL");
        assertTrue(url.startsWith(server.baseUrl(3) + "platform/support.html#/mylist?"));
        Uri page = query(url);
        assertEquals(SDKConfig.PRODUCTID, page.getQueryParameter("gameId"));
        assertNull(page.getQueryParameter("sign"));
        assertNull(page.getQueryParameter("forward"));

        // One null check covers both calls, because an intent from either call would be next in
        // the queue.
        SqUtil.OpenLink("javascript:alert(1)");
        SqUtil.OpenLink("");
        assertNull(startedWebScreen());
    }

    @Test
    public void pageUrlsPutTheBaseFirstAndEncodeTheValues() {
        // LinkedHashMap keeps insertion order, which the expected strings depend on; the "url"
        // entry becomes the base and is not added as a parameter.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("a", "x y&z");
        params.put("url", "https://p.example/page.html?v=2");
        params.put("b", null);
        // Values are form-encoded (space as +, & as %26), a null value becomes empty, and a base
        // that already has a query gets & before the new pairs.
        assertEquals("https://p.example/page.html?v=2&a=x+y%26z&b=", WebViewUtil.parseMap2URLString(params));
        params.put("url", "https://p.example/page.html?");
        // A base ending in '?' gets the pairs directly, with no second separator.
        assertEquals("https://p.example/page.html?a=x+y%26z&b=", WebViewUtil.parseMap2URLString(params));
        params.put("url", "https://p.example/#/home");
        // A base with only a hash route gets '?' after the route, so the pairs end up inside the
        // fragment.
        assertEquals("https://p.example/#/home?a=x+y%26z&b=", WebViewUtil.parseMap2URLString(params));
    }
}
