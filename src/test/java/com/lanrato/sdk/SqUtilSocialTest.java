package com.lanrato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.alvelor.mysdk.MyActivity;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.config.ServerConfig;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.functions.vk.VKActivity;
import com.lanrato.riversdk.functions.vk.handler.VkSocialHandler;
import com.lanrato.riversdk.router.Router;
import com.lanrato.standin.RiverStandInServer;
import com.vk.api.sdk.VK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SqUtilSocialTest {
    private RiverStandInServer server;
    private MyActivity activity;

    /** Keeps the answer the game gets: "code msg" and the result map. */
    static class Answer extends SDKCallback {
        volatile int code;
        volatile Map<String, String> data;

        @Override
        public void onResult(int code, Map<String, String> param) {
            this.code = code;
            this.data = param;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new RiverStandInServer(0).addGame(SDKConfig.PRODUCTID, SDKConfig.SECRETKEY).start();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(ServerConfig.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server.1", server.baseUrl(1)).putString("server.3", server.baseUrl(3))
                .putString("server.7", server.baseUrl(7)).commit();
        SqUtil.riverSDKApi = null;
        SqUtil.isCreate = false;
        // the game's VK app id, as its configuration carries it
        SDKInformation.getInstance().getConfigMap().put("VK_APP_ID", "7070170");
        VK.INSTANCE.logout();
        activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        SqUtil.Init(activity);
    }

    @After
    public void tearDown() {
        server.stop();
        SDKInformation.getInstance().getConfigMap().remove("VK_APP_ID");
        PlatformInfo.PLATFORM_CONFIG.put(PlatformInfo.Platform.VK, new PlatformInfo.PlatformConfig(PlatformInfo.Platform.VK));
    }

    /** The VK sign-in screen the share opened runs, and its result comes back to the game's activity. */
    private void runVkScreen() throws InterruptedException {
        SqUtilStartTest.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VKActivity.class.getName(), started.getComponent().getClassName());
        ShadowActivity vk = shadowOf(Robolectric.buildActivity(VKActivity.class, started).setup().get());
        shadowOf(activity).receiveResult(started, vk.getResultCode(), vk.getResultIntent());
    }

    @Test
    public void aVkShareSignsInToVkThenPostsAndAnswersThePostId() throws Exception {
        Answer first = new Answer();
        SqUtil.riverSDKApi.getSdkApi().sqSDKShareToSocialAPP(activity, SocialType.VK_TYPE, "Join me", "https://game.example/invite", null, first);
        runVkScreen();
        SqUtilStartTest.await(() -> first.data != null);
        assertEquals(1, first.code);
        assertTrue(Router.getInstance().getRoute("/vk/social").getTarget() instanceof VkSocialHandler);
        long firstPost = Long.parseLong(first.data.get("postId"));

        // signed in now: the next share posts at once, a new post
        Answer second = new Answer();
        SqUtil.riverSDKApi.getSdkApi().sqSDKShareToSocialAPP(activity, SocialType.VK_TYPE, "Again", null, null, second);
        SqUtilStartTest.await(() -> second.data != null);
        assertEquals(1, second.code);
        assertEquals(firstPost + 1, Long.parseLong(second.data.get("postId")));
    }

    @Test
    public void aVkShareTheUserBacksOutOfAnswersTheFailure() throws Exception {
        Answer answer = new Answer();
        VK.userCancels = true;
        try {
            SqUtil.riverSDKApi.getSdkApi().sqSDKShareToSocialAPP(activity, SocialType.VK_TYPE, "Join me", null, null, answer);
            runVkScreen();
        } finally {
            VK.userCancels = false;
        }
        SqUtilStartTest.await(() -> answer.data != null);
        assertEquals(0, answer.code);
        assertNotNull(answer.data.get("msg"));
    }
}
