/*
 * Robolectric tests of VK login through the AuthHandler that Router holds at "/vk/auth", and of
 * AuthAction refusing VK when VK has a bare platform config. Outcome keeps only the last callback.
 * runVkScreen does the host activity's part: it takes the started VKActivity intent, runs that
 * screen and hands its result code and intent to handler.onActivityResult. The tests share the VK
 * class's static state (USER_ID, logout, userCancels), so the cancel switch is put back in a
 * finally block.
 */
package com.lanrato.riversdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alvelor.mysdk.MyActivity;
import com.lanrato.riversdk.auth.AuthAction;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.functions.vk.VKActivity;
import com.lanrato.riversdk.r1.listener.AuthListener;
import com.lanrato.riversdk.router.Router;
import com.lanrato.sdk.SqUtil;
import com.vk.api.sdk.VK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VkAuthTest {
    /** Keeps the last outcome: a Bundle, or "code msg" of a failure. */
    static class Outcome implements AuthListener<Bundle> {
        Object last;

        @Override
        public void onSuccess(Bundle result) {
            last = result;
        }

        @Override
        public void onFailure(int code, String msg) {
            last = code + " " + msg;
        }

        @Override
        public void onError(int code, String msg, Map<String, String> params) {
            // Errors are stored in the same "code msg" form as failures, so the assertions cannot
            // tell the two apart, and params is dropped.
            last = code + " " + msg;
        }

        @Override
        public void onCancel() {
            last = "cancel";
        }
    }

    /** The VK screen runs and its result goes back to the handler, as the host activity forwards it. */
    private static void runVkScreen(MyActivity activity, AuthHandler handler) {
        // getNextStartedActivity removes the intent from the queue, which is why a later call
        // returns null when no new screen was started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VKActivity.class.getName(), started.getComponent().getClassName());
        ShadowActivity vk = shadowOf(Robolectric.buildActivity(VKActivity.class, started).setup().get());
        // The request code 4097 is passed to the handler unchanged, together with the result the
        // VK screen set.
        handler.onActivityResult(activity, 4097, vk.getResultCode(), vk.getResultIntent());
    }

    @Test
    public void vkLoginRunsTheVkScreenThroughTheRoutedHandlerAndThenUsesTheSavedToken() {
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        SqUtil.Init(activity);
        // Logging out first means no token is saved, so the first auth has to open the VK screen.
        VK.INSTANCE.logout();
        AuthHandler handler = (AuthHandler) Router.getInstance().getRoute("/vk/auth").getTarget();
        PlatformInfo.PlatformConfig config = new PlatformInfo.PlatformConfig(PlatformInfo.Platform.VK);
        Outcome outcome = new Outcome();
        // init runs once, before any auth call on this handler.
        handler.init(activity, config, outcome);

        handler.auth(activity, config, 0, null, outcome);
        runVkScreen(activity, handler);
        Bundle first = (Bundle) outcome.last;
        // The success Bundle carries VK.USER_ID as a string under "userId".
        assertEquals(String.valueOf(VK.USER_ID), first.getString("userId"));

        // signed in: the saved token answers at once, no screen
        outcome.last = null;
        handler.auth(activity, config, 0, null, outcome);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(first.getString("accessToken"), ((Bundle) outcome.last).getString("accessToken"));

        // logged out, the user backs out of the VK screen: a cancel is code 0
        handler.auth(activity, config, 1, null, outcome);
        // userCancels makes the VK screen answer with a cancel; the finally block puts it back
        // even if an assertion fails.
        VK.userCancels = true;
        try {
            handler.auth(activity, config, 0, null, outcome);
            runVkScreen(activity, handler);
        } finally {
            VK.userCancels = false;
        }
        // A cancel arrives through onFailure as code 0 with a null message, not through onCancel.
        assertEquals("0 null", outcome.last);

        // the VK screen closed with no answer at all (RESULT_CANCELED, no data) is a cancel too
        outcome.last = null;
        handler.auth(activity, config, 0, null, outcome);
        // The started intent is taken without running the screen, so the bare RESULT_CANCELED
        // below is the only answer the handler gets.
        shadowOf(activity).getNextStartedActivity();
        handler.onActivityResult(activity, 4097, Activity.RESULT_CANCELED, null);
        assertEquals("0 null", outcome.last);
    }

    @Test
    public void aVkAuthActionIsRefusedWhileVkIsNotConfigured() {
        // a game that ships no VK app id (SDKConfig.VK_APP_ID empty)
        PlatformInfo.PLATFORM_CONFIG.put(PlatformInfo.Platform.VK, new PlatformInfo.PlatformConfig(PlatformInfo.Platform.VK));
        Activity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        Outcome outcome = new Outcome();
        // authorize is expected to fail at once with code 0 and "params error!!".
        new AuthAction().setPlatform(PlatformInfo.Platform.VK).setAuthListener(outcome).authorize(activity, 0);
        assertEquals("0 params error!!", outcome.last);
    }
}
