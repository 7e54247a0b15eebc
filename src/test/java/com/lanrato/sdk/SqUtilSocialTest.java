/*
 * Robolectric tests for the social calls of SqUtil's SdkApi: Facebook friends and invites, and
 * shares to Facebook, VK and Twitter. Each call starts a screen. runScreen takes that started
 * intent from the game's activity, runs the screen and hands its result back to the activity,
 * which is how the SDK fills the callback, an Answer here. Tests then poll until the Answer has
 * data and check its code, its map, and which handler the Router holds for the platform's social
 * route. setUp signs out of VK and Twitter and clears SqUtil's statics, so every test starts with
 * no sign-in.
 */
package com.lanrato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alvelor.mysdk.MyActivity;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.lanrato.riversdk.baseapi.SdkApi;
import com.lanrato.riversdk.config.ServerConfig;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.functions.facebook.handler.FacebookSocialHandler;
import com.lanrato.riversdk.functions.twitter.handler.TwitterSocialHandler;
import com.lanrato.riversdk.functions.vk.VKActivity;
import com.lanrato.riversdk.functions.vk.handler.VkSocialHandler;
import com.lanrato.riversdk.router.Router;
import com.lanrato.standin.RiverStandInServer;
import com.lanrato.standin.ShareScreen;
import com.lanrato.standin.SignInScreen;
import com.twitter.sdk.android.core.TwitterSession;
import com.vk.api.sdk.VK;

import org.json.JSONArray;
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
    private SdkApi api;

    /** Keeps the answer the game gets: its code and result map. */
    static class Answer extends SDKCallback {
        /**
         * Volatile because the SDK may answer on another thread while the test thread polls these
         * fields.
         */
        volatile int code;
        volatile Map<String, String> data;

        @Override
        public void onResult(int code, Map<String, String> param) {
            // code is written before data. Tests wait on data != null, and the volatile write of
            // data makes the earlier write of code visible with it.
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
        // Clearing the VK and Twitter sessions makes the first share in each test go through a
        // sign-in screen.
        VK.INSTANCE.logout();
        TwitterSession.setActiveSession(null);
        activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        // riverSDKApi is null until Init runs, so api can only be read after it.
        SqUtil.Init(activity);
        api = SqUtil.riverSDKApi.getSdkApi();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The screen the SDK opened (a sign-in, share or request screen) runs, and its result comes back
     * to the game's activity, as Android hands it.
     */
    private void runScreen(Class<? extends Activity> screen) throws InterruptedException {
        // The screen may be started after the call returns, so the wait peeks without taking the
        // intent.
        SqUtilStartTest.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Taking the intent consumes it, so a later runScreen in the same test sees the next
        // screen the SDK starts.
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Fails at once if the SDK opened a different screen than the test expects.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The screen is built from the very intent the SDK sent, and its result code and result
        // intent are set while setup() runs it.
        ShadowActivity shown = shadowOf(Robolectric.buildActivity(screen, started).setup().get());
        // Delivering the result as Android would calls the game activity's result handling, which
        // forwards it to the SDK.
        shadowOf(activity).receiveResult(started, shown.getResultCode(), shown.getResultIntent());
    }

    @Test
    public void facebookFriendsAfterTheSignInThenAnInviteNamesTheFriendsItWentTo() throws Exception {
        Answer friends = new Answer();
        // With no Facebook sign-in yet, asking for friends opens SignInScreen first.
        api.sqSDKFBInGameFriendInfo(activity, friends);
        runScreen(SignInScreen.class);
        SqUtilStartTest.await(() -> friends.data != null);
        assertEquals(1, friends.code);
        // The answer carries the same token that the Facebook library now holds as current.
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), friends.data.get("accessToken"));
        assertEquals("facebook user", friends.data.get("fb_name"));
        JSONArray list = new JSONArray(friends.data.get("friendsInfo"));
        // The friend list has one entry per row of the library's FRIENDS table, in order; column 1
        // holds the name.
        assertEquals(GraphRequest.FRIENDS.length, list.length());
        assertEquals(GraphRequest.FRIENDS[1][1], list.getJSONObject(1).getString("name"));

        // the invite's screen answers after the sign-in: the request went to the friends the player picked
        Answer invite = new Answer();
        // The player is signed in by now, so the invite opens ShareScreen directly, with no second
        // sign-in.
        api.sqSDKInviteFBFriends(activity, "Come along", "Play with me", invite);
        runScreen(ShareScreen.class);
        SqUtilStartTest.await(() -> invite.data != null);
        assertEquals(1, invite.code);
        JSONArray sentTo = new JSONArray(invite.data.get("friendsId"));
        assertEquals(GraphRequest.FRIENDS.length, sentTo.length());
        // friendsId lists the ids of the friends in column 0 of FRIENDS, in the same order.
        assertEquals(GraphRequest.FRIENDS[0][0], sentTo.getString(0));
    }

    @Test
    public void aFacebookShareAnswersThePostIdAndOneTheUserBacksOutOfAnswersTheCancel() throws Exception {
        Answer posted = new Answer();
        // A text-and-link share with no image; the answer gives code 1 and a post id.
        api.sqSDKShareToSocialAPP(activity, SocialType.FACEBOOK_TYPE, "Join me", "https://game.example/invite", null, posted);
        runScreen(ShareScreen.class);
        SqUtilStartTest.await(() -> posted.data != null);
        assertEquals(1, posted.code);
        assertNotNull(posted.data.get("postId"));
        // The share routed through the Facebook social handler registered at /facebook/social.
        assertTrue(Router.getInstance().getRoute("/facebook/social").getTarget() instanceof FacebookSocialHandler);

        Answer backedOut = new Answer();
        // A static switch on the share screen; the finally clears it so a failure here cannot make
        // other tests back out.
        ShareScreen.userBacksOut = true;
        try {
            // This share sends only an image uri, with no text or link.
            api.sqSDKShareToSocialAPP(activity, SocialType.FACEBOOK_TYPE, null, null, Uri.parse("content://game/shot.png"), backedOut);
            runScreen(ShareScreen.class);
        } finally {
            ShareScreen.userBacksOut = false;
        }
        SqUtilStartTest.await(() -> backedOut.data != null);
        // Backing out of a Facebook share answers -1 and no post id.
        assertEquals(-1, backedOut.code);
        assertNull(backedOut.data.get("postId"));
    }

    @Test
    public void aVkShareSignsInToVkThenPostsAndAnswersSuccess() throws Exception {
        Answer first = new Answer();
        // The first VK share must sign in, which opens VKActivity rather than the share screen.
        api.sqSDKShareToSocialAPP(activity, SocialType.VK_TYPE, "Join me", "https://game.example/invite", null, first);
        runScreen(VKActivity.class);
        SqUtilStartTest.await(() -> first.data != null);
        assertEquals(1, first.code);
        assertTrue(Router.getInstance().getRoute("/vk/social").getTarget() instanceof VkSocialHandler);

        // signed in now: the next share posts at once
        Answer second = new Answer();
        // The VK session now exists, so no screen opens and the answer comes without runScreen.
        api.sqSDKShareToSocialAPP(activity, SocialType.VK_TYPE, "Again", null, null, second);
        SqUtilStartTest.await(() -> second.data != null);
        assertEquals(1, second.code);
    }

    @Test
    public void aVkShareTheUserBacksOutOfAnswersTheFailure() throws Exception {
        Answer answer = new Answer();
        VK.userCancels = true;
        try {
            api.sqSDKShareToSocialAPP(activity, SocialType.VK_TYPE, "Join me", null, null, answer);
            runScreen(VKActivity.class);
        } finally {
            VK.userCancels = false;
        }
        SqUtilStartTest.await(() -> answer.data != null);
        // A cancelled VK sign-in answers 0, unlike the -1 a cancelled Facebook share gives.
        assertEquals(0, answer.code);
    }

    @Test
    public void aTwitterShareSignsInToTwitterThenTweetsAndAnswersTheTweetId() throws Exception {
        Answer answer = new Answer();
        // Twitter also signs in through SignInScreen before the tweet, and the tweet id comes back
        // as postId.
        api.sqSDKShareToSocialAPP(activity, SocialType.TWITTER_TYPE, "Join me", "https://game.example/invite", null, answer);
        runScreen(SignInScreen.class);
        SqUtilStartTest.await(() -> answer.data != null);
        assertEquals(1, answer.code);
        assertNotNull(answer.data.get("postId"));
        assertTrue(Router.getInstance().getRoute("/twitter/social").getTarget() instanceof TwitterSocialHandler);
    }
}
