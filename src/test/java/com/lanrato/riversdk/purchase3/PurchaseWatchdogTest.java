/*
 * Tests PurchaseAppStatusMgr's check after the game resumes. With no endPurchase in time, the
 * PURCHASE callback registered with SDKCallbackInstance gets code 10003. If PurchaseDispatcher
 * holds a running task, that task's action is cancelled instead, and no callback is sent. Time
 * passes only on the paused main looper through idleFor, so the 1.5 s delay is simulated.
 */
package com.lanrato.riversdk.purchase3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alvelor.mysdk.MyActivity;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.purchase.PurchaseAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** P11: a purchase still waiting when the game comes back gets no result within 1.5 s: it is ended. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseWatchdogTest {
    private final Activity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        // Registered before each test, so each test's results land in its own heard list.
        SDKCallbackInstance.getInstance().register(SDKCallbackInstance.SDKCallbackType.PURCHASE, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> param) {
                heard.add(code + " " + param.get("msg"));
            }
        });
    }

    private static void wait(int ms) {
        // idleFor moves the looper clock forward and runs delayed tasks that fall due, without
        // real sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void noResultAfterResumeEndsThePurchaseAsInBackground() {
        PurchaseAppStatusMgr.INSTANCE.startPurchase(new PurchaseInfo());
        PurchaseAppStatusMgr.INSTANCE.onGameResume(activity);
        wait(1400);
        // At 1400 ms the 1500 ms delay has not run out, so nothing is reported yet.
        assertTrue(heard.isEmpty());
        wait(200);
        // At 1400 + 200 = 1600 ms the delay has run out, giving one report.
        assertEquals("[10003 app into background]", heard.toString());

        // a result before the delay: nothing more
        PurchaseAppStatusMgr.INSTANCE.startPurchase(new PurchaseInfo());
        PurchaseAppStatusMgr.INSTANCE.onGameResume(activity);
        // endPurchase before the delay stops the report, so 2000 ms later heard still holds only
        // the first one.
        PurchaseAppStatusMgr.INSTANCE.endPurchase();
        wait(2000);
        assertEquals(1, heard.size());
    }

    @Test
    public void aRunningPurchaseTaskIsCancelledInstead() {
        final PurchaseAction action = new PurchaseAction();
        // The task's run does nothing, so it stays current until the check cancels it.
        PurchaseDispatcher.getInstance().addTask(new PurchaseTask("purchase", action, false) {
            @Override
            public void run() {
            }
        });
        PurchaseAppStatusMgr.INSTANCE.startPurchase(new PurchaseInfo());
        PurchaseAppStatusMgr.INSTANCE.onGameResume(activity);
        wait(1600);
        assertTrue(action.isCancel());
        assertTrue(heard.isEmpty());
        // After the cancel the dispatcher no longer has a current task.
        assertNull(PurchaseDispatcher.getInstance().currentTask());
    }
}
