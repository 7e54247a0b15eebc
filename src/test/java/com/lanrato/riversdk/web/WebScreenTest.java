/*
 * Drives WebViewActivity as SqUtil.openFAQ starts it and checks how the screen is put together. It
 * checks the GlobalWebContentView tag above the content frame, the WebView loading the intent's
 * URL, and its WebViewClient answering from the web cache. It also checks the close and dismiss
 * callbacks and the two logo gestures for logging. setUp maps server ids 3, 7 and 11 to a
 * RiverStandInServer and runs SqUtil.Init, and openFaq replays the started intent into an activity
 * build. Log uploads are read back from the server's requests to server 11 at td/upload.
 */
package com.lanrato.riversdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.alvelor.mysdk.MyActivity;
import com.alvelor.mysdk.R;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.config.ServerConfig;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.stream.Collectors;

/** The web screen as the SDK shows it: WebViewActivity hosting GlobalWebContentView. */
@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {
    private RiverStandInServer server;
    private MyActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new RiverStandInServer(0).addGame(SDKConfig.PRODUCTID, SDKConfig.SECRETKEY).start();
        RuntimeEnvironment.getApplication().getSharedPreferences(ServerConfig.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server.3", server.baseUrl(3)).putString("server.7", server.baseUrl(7))
                .putString("server.11", server.baseUrl(11)).commit();
        // Reset before Init so that SqUtil is set up with this test's activity.
        SqUtil.riverSDKApi = null;
        SqUtil.isCreate = false;
        activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        SqUtil.Init(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The FAQ screen, opened as Unity opens it. */
    private ActivityController<WebViewActivity> openFaq() {
        SqUtil.openFAQ();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the next started intent is used, so this expects openFAQ to have queued exactly the
        // web screen.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    /**
     * Matches the message exactly among all entries logged so far under that tag.
     */
    private static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(msg));
    }

    private List<RiverStandInServer.Request> uploads() {
        // Filters by server id and by path and keeps the order in which requests arrived, so
        // get(0) is the first part sent.
        return server.requests().stream().filter(r -> r.serverId == 11 && r.path.equals("td/upload")).collect(Collectors.toList());
    }

    @Test
    public void theScreenShowsThePageThroughGlobalWebContentViewAndTheCacheServesIt() throws Exception {
        ActivityController<WebViewActivity> screen = openFaq();
        WebViewActivity web = screen.get();
        View content = web.findViewById(R.id.fl_content_view);
        // The content frame sits two levels below the view tagged GlobalWebContentView, which
        // shows that this content view class was loaded.
        assertEquals("GlobalWebContentView", ((View) content.getParent().getParent()).getTag());
        // The WebView is the content frame's first child, and its shadow records the last URL it
        // was told to load.
        WebView webView = (WebView) ((ViewGroup) content).getChildAt(0);
        assertEquals(web.getIntent().getStringExtra("URL"), shadowOf(webView).getLastLoadedUrl());
        assertTrue(logged(AtlasPluginDemoActivity.TAG, "faq: onViewShow"));

        // the web view's requests go to the web cache: the app's own copy under assets/static
        ByteArrayOutputStream css = new ByteArrayOutputStream();
        // The proxy returns the same Uri for any WebResourceRequest method, which is enough for a
        // client that only calls getUrl; a method with another return type would throw
        // ClassCastException.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse("https://cdn.example/static/css/sdk-common.css"));
        // Calls the client the screen installed, so a response here shows the screen sends its
        // requests through the cache interceptor.
        try (InputStream in = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request).getData()) {
            in.transferTo(css);
        }
        assertTrue(css.toString("UTF-8").contains("body { margin: 0; }"));

        // The close mark finishes the activity, and onViewDismiss is logged once the activity is
        // destroyed.
        web.findViewById(R.id.iv_close).performClick();
        assertTrue(web.isFinishing());
        screen.pause().stop().destroy();
        assertTrue(logged(AtlasPluginDemoActivity.TAG, "faq: onViewDismiss"));

        // a content view that is not there closes the screen
        Intent unknown = new Intent(activity, WebViewActivity.class).putExtra("CONTENT_VIEW_PATH", "no.such.View");
        // An unknown CONTENT_VIEW_PATH makes the activity finish during setup instead of throwing.
        assertTrue(Robolectric.buildActivity(WebViewActivity.class, unknown).setup().get().isFinishing());
    }

    @Test
    public void fiveTapsOnTheLogoUploadTheLogInChunks() throws Exception {
        // Appends ten characters at a time, from 9 up to 40,009 characters (9 + 4,000 × 10), all
        // on one log line.
        StringBuilder big = new StringBuilder("big-line-");
        while (big.length() < 40_000) {
            big.append("0123456789");
        }
        LogHelper.d("WebScreenTest", big.toString());
        View logo = openFaq().get().findViewById(R.id.iv_sdk_icon);
        // Four taps are one short. Idling runs any work the taps posted, so the empty list shows
        // that four taps send nothing.
        for (int i = 0; i < 4; i++) {
            logo.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(uploads().isEmpty());

        logo.performClick();
        long end = System.currentTimeMillis() + 10_000;
        String uploadId = null;
        // Waits until the first part names an uploadId and server.upload returns non-null for it,
        // which is when the log is complete.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            List<RiverStandInServer.Request> sent = uploads();
            if (!sent.isEmpty() && server.upload(sent.get(0).params.get("uploadId")) != null) {
                uploadId = sent.get(0).params.get("uploadId");
                break;
            }
            Thread.sleep(10);
        }
        assertNotNull("log not uploaded", uploadId);
        // the 40 KB line needs a second 32 KB chunk, sent once the first is through
        assertEquals("1", uploads().get(0).params.get("part"));
        assertEquals("2", uploads().get(1).params.get("part"));
        String log = server.upload(uploadId);
        assertTrue(log.contains("D/WebScreenTest: " + big));
        // The screen's own onCreate line is also in the upload, so the whole log is sent and not
        // only the test's line.
        assertTrue(log.contains("D/WebViewActivity: onCreate url="));
    }

    @Test
    public void aLongPressOnTheLogoTurnsLogModeOn() {
        // Log mode 0 first, so the "quiet" line is expected not to reach the log.
        LogHelper.saveLogMode(activity, 0);
        View logo = openFaq().get().findViewById(R.id.iv_sdk_icon);
        LogHelper.d("WebScreenTest", "quiet");
        assertFalse(logged("WebScreenTest", "quiet"));

        // performLongClick is true only when a listener handled it; the mode is then stored as 1
        // under LOG_MODE and applies to the next line at once.
        assertTrue(logo.performLongClick());
        assertEquals(1, activity.getSharedPreferences("RIVERSDK_LOG_SP_FILE", Context.MODE_PRIVATE).getInt("LOG_MODE", 0));
        LogHelper.d("WebScreenTest", "heard");
        assertTrue(logged("WebScreenTest", "heard"));
    }
}
