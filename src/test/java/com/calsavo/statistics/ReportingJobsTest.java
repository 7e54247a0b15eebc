/*
 * setUp starts a new StatisticsServer, points ServerUrls.baseUrl at it, starts MyActivity and
 * calls JavaContext.Init. Each test then triggers a report and polls server.reports() with await
 * until a Report matching its predicate turns up, since reports arrive later. Reports are matched
 * by content, such as event type plus a user id or text unique to the test, not by arrival order.
 * The default uncaught-exception handler and the retry interval are static and set once for the
 * class, before any test runs Init. tearDown stops the server, and a test may swap in a new one by
 * resetting baseUrl.
 */
package com.calsavo.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.alvelor.mysdk.JavaContext;
import com.alvelor.mysdk.MyActivity;
import com.calsavo.statistics.database.ActionDatabase;
import com.calsavo.statistics.net.ServerUrls;
import com.calsavo.statistics.util.ActionSubmitter;
import com.calsavo.statistics.util.ConfigReader;
import com.calsavo.statserver.StatisticsServer;
import com.calsavo.statserver.StatisticsServer.Report;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * The statistics, crash and ANR reporting jobs, started from JavaContext as Unity starts them, against the statistics server
 * replacement (started per test on a free loopback port; ServerUrls.baseUrl points at it).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportingJobsTest {
    private static final String GAME = "demo";
    private static final String KEY = "demo-key";
    /** What reaches the handler that was there before the app's (on Android it ends the process). */
    private static final List<Throwable> passedOn = new CopyOnWriteArrayList<>();

    static {
        // The handler is installed in the static block, before any test runs Init, so the app
        // finds it already in place and whatever it passes on lands in passedOn. The list is
        // copy-on-write because crashing worker threads add to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        // the retry pass runs every 2 s and takes rows older than 1.5 s
        ActionSubmitter.sendIntervalSec = 2;
    }

    private StatisticsServer server;
    private MyActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take a free port, which port() reads back to build the base Url.
        server = new StatisticsServer(0, KEY).start();
        ServerUrls.baseUrl = "http://127.0.0.1:" + server.port() + "/test";
        activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        JavaContext.Init(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Report await(Predicate<Report> match) throws InterruptedException {
        return await(match, true);
    }

    /** Polls what the server received; runLooper lets the main looper run meanwhile. */
    private Report await(Predicate<Report> match, boolean runLooper) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            for (Report report : server.reports()) {
                if (match.test(report)) {
                    return report;
                }
            }
            if (runLooper) {
                ShadowLooper.idleMainLooper();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not received; got " + server.reports().size() + " reports");
    }

    @Test
    public void initSendsTheStartupReport() throws Exception {
        JavaContext.InitEyuBugly(GAME, KEY, "user-init", "1.2.3", 1, false);
        Report report = await(r -> "init_log".equals(r.field("event_type")) && "user-init".equals(r.field("cp_user_id")));
        assertEquals("init_ok", report.field("event_name"));
        assertEquals("/test", report.base);
        assertEquals("1.2.3", report.body.getAsJsonObject("package").get("game_version").getAsString());
    }

    @Test
    public void uncaughtJavaExceptionIsReportedThenPassedOn() throws Exception {
        JavaContext.InitEyuBugly(GAME, KEY, "user-java", "1.2.3", 1, false);
        RuntimeException boom = new IllegalStateException("boom in worker");
        // The exception escapes a plain thread, so it reaches the default uncaught-exception
        // handler. join makes sure it has been thrown before the wait for the report begins.
        Thread worker = new Thread(() -> { throw boom; });
        worker.start();
        worker.join();
        Report report = await(r -> "crash_log".equals(r.field("event_type")) && r.field("event_data").contains("boom in worker"));
        // event_id is the exception's class name, and the handler that was there before the app's
        // still receives the exception.
        assertEquals("java.lang.IllegalStateException", report.field("event_id"));
        assertTrue(passedOn.contains(boom));
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private void leaveCrashFile(String text) throws Exception {
        File dir = activity.getFilesDir();
        Files.write(new File(dir, "ncrash.txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
        // Beside the crash text lie a _bak file with one log line and a _map file with two library
        // mappings.
        Files.write(new File(dir, "ncrash.txt_bak").toPath(), "01-01 10:00:00.000 E Unity: last words\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "ncrash.txt_map").toPath(),
                ("7f00-7f10 r-xp 0 00:00 1 /data/app/lib/arm64/libunity.so\n7f20-7f30 r--p 0 00:00 2 /system/lib64/libc.so\n")
                        .getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void nativeCrashFileOfThePreviousRunIsSentAtNextInit() throws Exception {
        leaveCrashFile("signal 11 (SIGSEGV), code 1 (SEGV_MAPERR)\nbacktrace:\n"
                + "    #00 pc 0004f3a8  /data/app/lib/arm64/libunity.so (Foo::bar()+12)\n");
        JavaContext.InitEyuBugly(GAME, KEY, "user-native", "1.2.3", 1, false);
        Report crash = await(r -> "crash_log".equals(r.field("event_type")) && r.field("event_data").contains("Foo::bar()"));
        // event_id joins the two parenthesized names from the signal line: (SIGSEGV) and
        // (SEGV_MAPERR).
        assertEquals("(SIGSEGV)(SEGV_MAPERR)", crash.field("event_id"));
        JsonObject ext3 = json(crash.field("ext3"));
        assertEquals("01-01 10:00:00.000 E Unity: last words\n", ext3.get("log_sys").getAsString());
        // Only the libunity.so mapping, the library the backtrace names, is expected in maps. The
        // libc.so line is left out.
        assertEquals("7f00-7f10 r-xp 0 00:00 1 /data/app/lib/arm64/libunity.so\n", ext3.get("maps").getAsString());
        assertFalse(new File(activity.getFilesDir(), "ncrash.txt").exists());

        // A crash file whose text starts with this line is expected as anr_log rather than
        // crash_log.
        leaveCrashFile("bugly_anr_dump\n\"main\" (Input dispatching timed out)\n");
        JavaContext.InitEyuBugly(GAME, KEY, "user-native", "1.2.3", 1, false);
        await(r -> "anr_log".equals(r.field("event_type")) && r.field("event_data").contains("bugly_anr_dump"));
    }

    @Test
    public void luaErrorIsCutAndItsRepeatIsCountedNotSent() throws Exception {
        JavaContext.InitEyuBugly(GAME, KEY, "user-lua", "1.2.3", 1, false);
        // no stored row left for the retry pass to replay: a replay puts back the saved game version
        await(r -> "init_log".equals(r.field("event_type")) && "user-lua".equals(r.field("cp_user_id")));
        // Polls up to 200 times at 50 ms, 10 s in all, until the action store's getActionInfo
        // query returns no rows.
        for (int i = 0; i < 200 && !ActionDatabase.getInstance(activity).getActionInfo("", Long.MAX_VALUE).isEmpty(); i++) {
            Thread.sleep(50);
        }
        StringBuilder text = new StringBuilder("version:2.0.1 attempt to index a nil value\nstack traceback:\n\tmain.lua:10\n-stack\n");
        // Each filler line adds 12 characters until the text passes 25000, more than the 20000
        // kept below.
        while (text.length() < 25000) {
            text.append("filler line\n");
        }
        JavaContext.PostUnityLuaException("role-7", "lua_nil_index", text.toString(), 30);
        Report first = await(r -> "lua_nil_index".equals(r.field("event_name")));
        assertEquals("lua_log", first.field("event_type"));
        assertEquals("lua_nil_index", first.field("event_id"));
        assertEquals(text.substring(0, 20000), first.field("event_data"));
        assertEquals("role-7", first.field("role_id"));
        assertEquals("30", first.field("event_lognum"));
        // The game version 2.0.1 comes from the version: prefix at the start of the text, not the
        // 1.2.3 given to init.
        assertEquals("2.0.1", first.body.getAsJsonObject("package").get("game_version").getAsString());
        assertEquals("1", json(first.field("ext2")).get("repeatCount").getAsString());

        // the same error again is only counted; the count goes out later on the first one's record
        JavaContext.PostUnityLuaException("role-7", "lua_nil_index", text.toString(), 30);
        Report count = await(r -> r != first && "lua_nil_index".equals(r.field("event_name")));
        assertEquals(json(first.field("ext2")).get("error_time"), json(count.field("ext2")).get("error_time"));
        // The 1.5 s wait gives any further report time to arrive before counting. There must be
        // exactly two: the first and the count.
        Thread.sleep(1500);
        assertEquals(2, server.reports().stream().filter(r -> "lua_nil_index".equals(r.field("event_name"))).count());
    }

    @Test
    public void userDataGoesWithTheReportsThatFollow() throws Exception {
        JavaContext.InitEyuBugly(GAME, KEY, "user-data", "1.2.3", 1, false);
        JavaContext.PutUserData("server", "s-12");
        JavaContext.PutUserData("vip", "3");
        JavaContext.PostUnityLuaException("role-1", "lua_after_user_data", "bad argument #1", 10);
        Report report = await(r -> "lua_after_user_data".equals(r.field("event_name")));
        // ext1 holds every key and value put before the report, as one JSON object.
        assertEquals(json("{\"server\":\"s-12\",\"vip\":\"3\"}"), json(report.field("ext1")));
    }

    @Test
    public void anrSeenByTheDetectorIsReported() throws Exception {
        // The last argument, true, starts the ANR monitor. The finally block turns it off again
        // for the following tests.
        JavaContext.InitEyuBugly(GAME, KEY, "user-anr", "1.2.3", 1, true);
        try {
            // the main thread leaves a message waiting for 5 s (it does not run the looper until the
            // report is in), then the system sends SIGQUIT
            new Handler(Looper.getMainLooper()).post(() -> { });
            ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
            // SIGQUIT is sent to this JVM's own process through a shell kill.
            new ProcessBuilder("sh", "-c", "kill -QUIT " + ProcessHandle.current().pid()).start().waitFor();
            Report report = await(r -> "anr_log".equals(r.field("event_type")) && "ANR_EXCEPTION".equals(r.field("event_id")), false);
            assertTrue(report.field("event_name").startsWith("ANR_EXCEPTION"));
            // The main thread's stack, which is running this test, is expected in event_data.
            assertTrue(report.field("event_data").contains("anrSeenByTheDetectorIsReported"));
        } finally {
            MeritAction.getInstance().startAnrMonitor(activity, false);
        }
    }

    @Test
    public void failedUploadIsKeptAndSentWholeByTheRetryPass() throws Exception {
        // With the server down, the uploads from init and from the crash fail and are kept for the
        // retry pass.
        server.stop();
        JavaContext.InitEyuBugly(GAME, KEY, "user-retry", "1.2.3", 1, false);
        JavaContext.PutUserData("server", "s-7");
        Thread worker = new Thread(() -> { throw new IllegalArgumentException("lost on the way"); });
        worker.start();
        worker.join();

        // A new server on a new port, with baseUrl switched to it, receives the kept rows on the
        // next 2 s pass.
        server = new StatisticsServer(0, KEY).start();
        ServerUrls.baseUrl = "http://127.0.0.1:" + server.port() + "/test";
        Report report = await(r -> "crash_log".equals(r.field("event_type")) && r.field("event_data").contains("lost on the way"));
        assertEquals("java.lang.IllegalArgumentException", report.field("event_id"));
        // The retried report must hold every field a direct send has. That means the name with the
        // message and a suffix after '_', data starting at Build fingerprint, the user data, the
        // error time and the system log.
        assertTrue(report.field("event_name").startsWith("java.lang.IllegalArgumentException: lost on the way_"));
        assertTrue(report.field("event_data").startsWith("Build fingerprint:"));
        assertEquals(json("{\"server\":\"s-7\"}"), json(report.field("ext1")));
        assertTrue(json(report.field("ext2")).has("error_time"));
        assertTrue(json(report.field("ext3")).has("log_sys"));
    }

    @Test
    public void aPassCutByThePauseSkipsItsRowsAndTheResumeSchedulesTheNextPass() throws Exception {
        ActionSubmitter submitter = new ActionSubmitter();
        // each pass first waits for a native crash report, so the first one is still running
        submitter.waitNativeCrash.set(true);
        // waitNativeCrash holds the first pass at its start. checkunSubmit(activity, 0) begins
        // that pass, and the loop waits until submitRunning shows it is inside.
        submitter.checkunSubmit(activity, 0);
        try {
            while (!submitter.submitRunning.get()) {
                Thread.sleep(10);
            }
            // cannel during the running pass sets cancelled. The checkunSubmit(activity, 1) that
            // follows must leave a scheduled next pass that is not yet done.
            submitter.cannel(activity);
            submitter.checkunSubmit(activity, 1);
            assertTrue(submitter.cancelled.get());
            assertFalse(submitter.scheduledFuture.isDone());
        } finally {
            submitter.executor.shutdownNow();
        }
    }

    @Test
    public void reportTypeChoosesTheServerSetting() {
        // These are the base paths for report types 0 to 4, in order. Type 2, for example, must
        // give the fixed loopback prefix followed by /gn, and types 0 and 1 share /hw.
        String[] base = {"/hw", "/hw", "/gn", "/hwqmx", "/url"};
        for (int env = 0; env < base.length; env++) {
            JavaContext.InitEyuBugly(GAME, KEY, "user-env", "1.2.3", env, false);
            // ConfigReader's Url does not use the test server's baseUrl; it has its own fixed host
            // and port.
            assertEquals("http://127.0.0.1:18090" + base[env], ConfigReader.getBaseUrl(activity));
        }
    }
}
