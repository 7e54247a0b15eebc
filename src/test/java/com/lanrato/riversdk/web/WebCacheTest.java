/*
 * Checks the SDK's web cache from start to finish under Robolectric. Each test points server ids 3
 * and 7 in the ServerConfig preferences at a RiverStandInServer, starts the SDK through
 * SqUtil.Init, and polls the cache folder until the preloaded files appear. Cached entries are
 * then read back through WebViewCacheInterceptorInst.interceptRequest, which returns a response
 * from the cache or the app assets, or null when the web view must go to the network.
 */
package com.lanrato.riversdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebResourceResponse;

import com.alvelor.mysdk.MyActivity;
import com.lanrato.riversdk.config.ServerConfig;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptorInst;
import com.lanrato.riversdk.sign.SignUtils;
import com.lanrato.sdk.SqUtil;
import com.lanrato.standin.RiverStandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WebCacheTest {
    private RiverStandInServer server;
    /**
     * The "global" folder under the app cache, where pages are expected as SignUtils.sign of their
     * URL plus ".html" and resources under their plain file name.
     */
    private File cacheDir;

    @Before
    public void setUp() throws Exception {
        server = new RiverStandInServer(0).addGame(SDKConfig.PRODUCTID, SDKConfig.SECRETKEY).start();
        Context app = RuntimeEnvironment.getApplication();
        // Committed before start() so Init reads these addresses: server 3 serves the pages and
        // resources, and server 7 gets the webview_op/pull request.
        app.getSharedPreferences(ServerConfig.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server.3", server.baseUrl(3)).putString("server.7", server.baseUrl(7)).commit();
        cacheDir = new File(app.getCacheDir(), "global");
    }

    /**
     * Clears the two static SqUtil fields before Init so each test's start works on a new activity
     * and not on what an earlier test left in those fields.
     */
    private static void start() {
        SqUtil.riverSDKApi = null;
        SqUtil.isCreate = false;
        SqUtil.Init(Robolectric.buildActivity(MyActivity.class).setup().get());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Idles the paused main looper so posted work can run, sleeps 10 ms between checks and stops
     * after 10 seconds; the assert then fails naming the missing file.
     */
    private void awaitFile(File file) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!file.isFile() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("not cached: " + file, file.isFile());
    }

    /**
     * Reads the stream in 1 KB steps until read returns 0 or -1 and decodes the bytes as UTF-8;
     * the try block closes the stream.
     */
    private static String text(WebResourceResponse response) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = response.getData()) {
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        return out.toString("UTF-8");
    }

    /**
     * Gives an empty string for a missing or unreadable file, so the version test can keep polling
     * while the old copy is gone and the new one is not yet written.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return "";
        }
    }

    private static WebResourceResponse intercept(String url) {
        return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
    }

    @Test
    public void initPreloadsTheListedPagesAndResourcesAndTheWebScreenIsServedFromTheCache() throws Exception {
        start();
        // The page URL without a fragment; its signed form names the cache file, and the request
        // below with a #/mylist route and query must still find that file.
        String page = server.baseUrl(3) + "platform/support.html";
        awaitFile(new File(cacheDir, SignUtils.sign(page) + ".html"));
        awaitFile(new File(cacheDir, "river.css"));
        assertTrue(server.requests().stream().anyMatch(r -> r.serverId == 7 && r.path.equals("webview_op/pull")));

        assertEquals("<!DOCTYPE html><html><head><title>platform/support.html</title></head><body><p>page platform/support.html</p></body></html>",
                text(intercept(page + "#/mylist?gameId=" + SDKConfig.PRODUCTID)));
        // The ?v=3 query does not stop the lookup: the cached river.css still answers.
        assertEquals("/* static/river.css */ body { margin: 0; }", text(intercept(server.baseUrl(3) + "static/river.css?v=3")));
    }

    @Test
    public void whatTheCacheDoesNotHoldGoesToTheAssetsOrTheNetwork() throws Exception {
        start();
        // Waiting for river-page.css first lets the preload run, so the null results below come
        // from files the cache declines and not from files it has not fetched yet.
        awaitFile(new File(cacheDir, "river-page.css"));
        // the app's own copy under assets/static, whatever the host
        assertTrue(text(intercept("https://cdn.example/static/css/sdk-common.css")).contains("body { margin: 0; }"));
        // a page not on the list, a kind of file the cache does not keep, no web address
        assertNull(intercept(server.baseUrl(3) + "platform/terms.html"));
        assertNull(intercept(server.baseUrl(3) + "s7/sdkInit"));
        assertNull(intercept("file:///android_asset/static/css/sdk-common.css"));
    }

    @Test
    public void aNewerResourceVersionReplacesTheCachedPages() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Version 1 is stored before start and the server is set to 2, so start finds a newer
        // resource version.
        app.getSharedPreferences("RIVERSDK_WEB_STORAGE", Context.MODE_PRIVATE).edit().putInt("PREF_RESOURCE_VERSION", 1).commit();
        // A stale copy under the name the cache gives the passport page, written before start so
        // that the cache already holds it at version 1.
        File page = new File(cacheDir, SignUtils.sign(server.baseUrl(3) + "platform/passport.html") + ".html");
        cacheDir.mkdirs();
        Files.write(page.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        server.setWebVersion(2);
        start();
        long end = System.currentTimeMillis() + 10_000;
        // the old copy is deleted, then the new one put in place
        while (!read(page).contains("passport") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The "old" text is gone, and the stored version now matches the server's 2.
        assertTrue(read(page).contains("page platform/passport.html"));
        assertEquals(2, app.getSharedPreferences("RIVERSDK_WEB_STORAGE", Context.MODE_PRIVATE).getInt("PREF_RESOURCE_VERSION", 0));
    }
}
