package com.calsavo.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alvelor.mysdk.JavaContext;
import com.alvelor.mysdk.MyActivity;
import com.calsavo.statistics.net.ServerUrls;
import com.calsavo.statistics.util.ActionSubmitter;
import com.calsavo.statserver.StatisticsServer;
import com.calsavo.statserver.StatisticsServer.Report;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class ReportingJobsTest {
    private static final String GAME = "demo";
    private static final String KEY = "demo-key";
    /** What reaches the handler that was there before the app's (on Android it ends the process). */
    private static final List<Throwable> passedOn = new CopyOnWriteArrayList<>();

    static {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        // the retry pass runs each second and takes rows older than half a second
        ActionSubmitter.sendIntervalSec = 1;
    }

    private StatisticsServer server;
    private MyActivity activity;

    @Before
    public void setUp() throws Exception {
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
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            for (Report report : server.reports()) {
                if (match.test(report)) {
                    return report;
                }
            }
            ShadowLooper.idleMainLooper();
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
        Thread worker = new Thread(() -> { throw boom; });
        worker.start();
        worker.join();
        Report report = await(r -> "crash_log".equals(r.field("event_type")) && r.field("event_data").contains("boom in worker"));
        assertEquals("java.lang.IllegalStateException", report.field("event_id"));
        assertTrue(passedOn.contains(boom));
    }
}
