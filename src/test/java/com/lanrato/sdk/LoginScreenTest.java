/*
 * Runs the SDK's login screen, SDKLoginActivity, as Unity starts it through SqUtil.sqSDKAutoLogin,
 * and checks what reaches the game and RiverStandInServer. Tests type into and tap views found by
 * resource name through ResourceUtils. They then wait with SqUtilStartTest.await for a Unity
 * message, a toast or a change in visibility, because the login work finishes later. Results reach
 * the game as messages in UnityPlayer.sentMessages under a success or fail prefix, and last()
 * returns the JSON after the newest one. Platform buttons start SignInScreen for a result, which
 * runSignInScreen plays and returns to the login screen. Tests that change the cloud settings
 * reset SDKInformation so the screen reads them again.
 */
package com.lanrato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvelor.mysdk.MyActivity;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.config.ServerConfig;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.global.login.view.platform.BaseAuthorizedLoginButton;
import com.facebook.AccessToken;
import com.lanrato.riversdk.privacy.PrivacyManager;
import com.lanrato.standin.RiverStandInServer;
import com.lanrato.standin.SignInScreen;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    /**
     * Prefixes of the messages sent to Unity; the JSON payload follows directly after the prefix.
     */
    private static final String SUCCESS = "AndroidBright SDKEvent loginSuccess_";
    private static final String FAIL = "AndroidBright SDKEvent loginFail_";
    private RiverStandInServer server;
    private MyActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server knows one account for this game, ann with the password pw-ann; other tests
        // add more.
        server = new RiverStandInServer(0).addGame(SDKConfig.PRODUCTID, SDKConfig.SECRETKEY)
                .addAccount(SDKConfig.PRODUCTID, "ann", "pw-ann").start();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(ServerConfig.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server.1", server.baseUrl(1)).putString("server.7", server.baseUrl(7)).commit();
        SqUtil.riverSDKApi = null;
        SqUtil.isCreate = false;
        // The session and the Unity message list are cleared so that the success and fail checks
        // see only this test's messages.
        UserInformation.getInstance().clearInfo(app);
        UnityPlayer.sentMessages.clear();
        activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        SqUtil.Init(activity);
    }

    @After
    public void tearDown() {
        server.stop();
        // Resets SDKInformation so that settings it has read do not carry into the next test.
        SDKInformation.getInstance().reset();
    }

    /** Unity asks for the auto login; the screen it starts, as Android starts it. */
    private SDKLoginActivity openScreen() {
        // With nothing saved, the auto login starts the login screen for a result; that intent is
        // replayed into a real build so the screen gets the same extras.
        SqUtil.sqSDKAutoLogin();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SDKLoginActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SDKLoginActivity.class, started).setup().get();
    }

    /** The screen, with these login types configured in the cloud settings. */
    private SDKLoginActivity openScreenWith(String loginTypes) {
        // Writes the comma-separated login types into the cloud settings, then resets
        // SDKInformation so the new screen reads them.
        activity.getSharedPreferences("RIVERSDK_CLOUD_SETTINGS_SP_FILE", Context.MODE_PRIVATE).edit()
                .putString("RIVERSDK_THIRD_LOGIN_LIST", loginTypes).commit();
        SDKInformation.getInstance().reset();
        return openScreen();
    }

    /**
     * Casts every child of the button row to BaseAuthorizedLoginButton and returns the one with
     * the given type, or throws AssertionError if the screen added none.
     */
    private static BaseAuthorizedLoginButton button(SDKLoginActivity screen, UserType type) {
        LinearLayout buttons = view(screen, "ll_authrized_app_list");
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (((BaseAuthorizedLoginButton) buttons.getChildAt(i)).getLoginType() == type) {
                return (BaseAuthorizedLoginButton) buttons.getChildAt(i);
            }
        }
        throw new AssertionError("no button for " + type);
    }

    /** The sign-in screen the tap started runs, and its result comes back to the login screen as Android returns it. */
    private static void runSignInScreen(SDKLoginActivity screen) throws Exception {
        // The tap may start the sign-in screen only after work it posts, so this waits until a
        // started-for-result intent is queued before taking it.
        SqUtilStartTest.await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SignInScreen.class.getName(), started.intent.getComponent().getClassName());
        ShadowActivity signIn = shadowOf(Robolectric.buildActivity(SignInScreen.class, started.intent).setup().get());
        // Hands the sign-in screen's result code and data back to the login screen, as
        // onActivityResult would receive them.
        shadowOf(screen).receiveResult(started.intent, signIn.getResultCode(), signIn.getResultIntent());
    }

    private RiverStandInServer.Request lastRequest(String path) {
        // reduce((a, b) -> b) keeps the newest request for the path, and orElse gives null when
        // the path was never called.
        return server.requests().stream().filter(r -> r.path.equals(path)).reduce((a, b) -> b).orElse(null);
    }

    private static <T extends View> T view(SDKLoginActivity screen, String name) {
        // The generic return lets each caller choose the view type; a wrong choice fails with
        // ClassCastException at the caller.
        return screen.findViewById(ResourceUtils.getResourceId(screen, name));
    }

    private static void type(SDKLoginActivity screen, String field, String text) {
        EditText editText = view(screen, field);
        editText.setText(text);
    }

    /**
     * Walks from the newest message back to the oldest while holding the list's lock, and returns
     * the text after the first prefix match, or null if there is none.
     */
    private static String last(String prefix) {
        synchronized (UnityPlayer.sentMessages) {
            for (int i = UnityPlayer.sentMessages.size() - 1; i >= 0; i--) {
                if (UnityPlayer.sentMessages.get(i).startsWith(prefix)) {
                    return UnityPlayer.sentMessages.get(i).substring(prefix.length());
                }
            }
        }
        return null;
    }

    private long loginRequests() {
        // Counts every password login request so far, used to show that a step sent nothing new.
        return server.requests().stream().filter(r -> r.path.equals("login/sdk_login")).count();
    }

    @Test
    public void withNoSavedAccountTheUserSignsInOnTheLoginScreen() throws Exception {
        SDKLoginActivity screen = openScreen();
        type(screen, "et_account", "ann");
        type(screen, "et_password", "pw-ann");
        view(screen, "btn_login").performClick();
        SqUtilStartTest.await(() -> last(SUCCESS) != null);
        JSONObject login = new JSONObject(last(SUCCESS));
        // An account and password login reports NORMAL_TYPE, and the user id matches the session
        // it stored.
        assertEquals("NORMAL_TYPE", login.getString("userType"));
        assertEquals(UserInformation.getInstance().getUserId(), login.getString("userId"));
        assertTrue(screen.isFinishing());
        // The first sdk_login request carried the typed account as loginName.
        assertEquals("ann", server.requests().stream().filter(r -> r.path.equals("login/sdk_login"))
                .findFirst().get().params.get("loginName"));
        // the account is kept for the next start's auto login
        assertEquals("ann", PrivacyManager.getLastAccount(activity));
        assertTrue(PrivacyManager.getInstance().isAutoLogin(activity));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndTheScreenStays() throws Exception {
        SDKLoginActivity screen = openScreen();
        type(screen, "et_account", "ann");
        type(screen, "et_password", "wrong");
        view(screen, "btn_login").performClick();
        SqUtilStartTest.await(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // Neither success nor fail reaches the game, so a rejected password leaves the user on the
        // screen to try again.
        assertNull(last(SUCCESS));
        assertNull(last(FAIL));
        assertFalse(UserInformation.getInstance().getLoginStatus());
    }

    @Test
    public void aNewAccountRegistersAndIsSignedIn() throws Exception {
        SDKLoginActivity screen = openScreen();
        // Register swaps in the view tagged GlobalRegisterView and hides GlobalLoginView on the
        // same screen.
        view(screen, "btn_register").performClick();
        View register = screen.getWindow().getDecorView().findViewWithTag("GlobalRegisterView");
        assertEquals(View.VISIBLE, register.getVisibility());
        assertEquals(View.GONE, screen.getWindow().getDecorView().findViewWithTag("GlobalLoginView").getVisibility());
        // The form's first four children are used as account, password, password again and submit,
        // in that order; reordering them in the layout breaks this test.
        android.view.ViewGroup form = (android.view.ViewGroup) ((android.view.ViewGroup) register).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("cid");
        ((EditText) form.getChildAt(1)).setText("pw-cid");
        ((EditText) form.getChildAt(2)).setText("pw-cid");
        form.getChildAt(3).performClick();
        SqUtilStartTest.await(() -> last(SUCCESS) != null);
        assertEquals(UserInformation.getInstance().getUserId(), new JSONObject(last(SUCCESS)).getString("userId"));
        // The newest request to server 1 is the register call, so nothing went to server 1 after
        // it to sign the new user in.
        assertEquals("register/sdk_register", server.requests().stream().filter(r -> r.serverId == 1)
                .reduce((a, b) -> b).get().path);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anAccountUnderTheEmailCheckSignsInWithTheMailedCode() throws Exception {
        server.addAccount(SDKConfig.PRODUCTID, "eve", "pw-eve").checkEmail(SDKConfig.PRODUCTID, "eve", "eve@mail.example");
        SDKLoginActivity screen = openScreen();
        type(screen, "et_account", "eve");
        type(screen, "et_password", "pw-eve");
        view(screen, "btn_login").performClick();
        SqUtilStartTest.await(() -> view(screen, "ll_secure_login_verify").getVisibility() == View.VISIBLE);
        // The tip shows the address masked to the first letter and the domain.
        assertTrue(((TextView) view(screen, "tv_secure_login_tip")).getText().toString().contains("e**@mail.example"));

        // no code typed: asked for it, nothing sent
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        view(screen, "btn_login").performClick();
        assertEquals(ResourceUtils.getString(screen, "g1_sdk_enter_verify_code_text"), ShadowToast.getTextOfLatestToast());
        // Still only the one sdk_login from the password step: the empty code was rejected before
        // any request.
        assertEquals(1, loginRequests());

        Button getCode = view(screen, "btn_get_email_code");
        getCode.performClick();
        // Waits for the server to hold a mailed code and for the button to turn disabled after
        // sending.
        SqUtilStartTest.await(() -> !server.mailedCode(SDKConfig.PRODUCTID, "eve").isEmpty() && !getCode.isEnabled());
        type(screen, "et_email_code", server.mailedCode(SDKConfig.PRODUCTID, "eve"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        view(screen, "btn_login").performClick();
        SqUtilStartTest.await(() -> last(SUCCESS) != null);
        assertEquals(UserInformation.getInstance().getUserId(), new JSONObject(last(SUCCESS)).getString("userId"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closingTheScreenTellsTheGameTheUserCancelled() throws Exception {
        SDKLoginActivity screen = openScreen();
        screen.onBackPressed();
        JSONObject fail = new JSONObject(last(FAIL));
        // Back sends the fail message with the r1_user_cancel text and makes no login request.
        assertEquals(ResourceUtils.getString(screen, "r1_user_cancel"), fail.getString("msg"));
        assertTrue(screen.isFinishing());
        assertEquals(0, loginRequests());
    }

    @Test
    public void backIsRefusedWhileTheScreenMayNotBeClosed() {
        SqUtil.sqSDKAutoLogin();
        // Only the intent's extras matter here, so it is taken from the plain started queue.
        Intent started = shadowOf(activity).getNextStartedActivity();
        // With IS_CLOSE set to true, back is ignored: the screen stays open and the game hears
        // nothing.
        started.putExtra(SDKLoginActivity.IS_CLOSE, true);
        SDKLoginActivity screen = Robolectric.buildActivity(SDKLoginActivity.class, started).setup().get();
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertNull(last(FAIL));
    }

    @Test
    public void aScreenOpenedWithTheAutoLoginFailureShowsItsMessage() {
        // The content view is named by class path and the failure arrives as LOGIN_FAIL_INFO JSON;
        // setup shows its msg field in an alert dialog.
        Intent intent = new Intent(activity, SDKLoginActivity.class)
                .putExtra(SDKLoginActivity.IVIEW_CLASS_PATH, "com.lanrato.riversdk.global.login.view.GlobalLoginContentView")
                .putExtra("LOGIN_FAIL_INFO", "{\"msg\":\"check your email\",\"email\":\"a***@x.com\",\"emailKey\":\"k1\"}");
        Robolectric.buildActivity(SDKLoginActivity.class, intent).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("check your email", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void theConfiguredLoginTypesShowGuestFirstThenInOrderWithoutPhoneLogin() {
        // PHONE_TYPE is dropped, the second FACEBOOK_TYPE is ignored, spaces after commas are
        // accepted, and the guest button comes first though it is not listed. The list gives
        // guest, email, facebook.
        activity.getSharedPreferences("RIVERSDK_CLOUD_SETTINGS_SP_FILE", Context.MODE_PRIVATE).edit()
                .putString("RIVERSDK_THIRD_LOGIN_LIST", "PHONE_TYPE, FACEBOOK_TYPE, EMAIL_TYPE, FACEBOOK_TYPE").commit();
        SDKInformation.getInstance().reset();
        try {
            SDKLoginActivity screen = openScreen();
            LinearLayout buttons = view(screen, "ll_authrized_app_list");
            List<UserType> types = new ArrayList<>();
            for (int i = 0; i < buttons.getChildCount(); i++) {
                types.add(((BaseAuthorizedLoginButton) buttons.getChildAt(i)).getLoginType());
            }
            assertEquals(Arrays.asList(UserType.ANYNOMOUS_TYPE, UserType.EMAIL_TYPE, UserType.FACEBOOK_TYPE), types);
            // the email button opens the email login dialog
            buttons.getChildAt(1).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertTrue(dialog.getWindow().getDecorView().findViewWithTag("GlobalEmailLoginView") != null);
        } finally {
            // Cleared in finally so that a failing assert does not leave this list for later
            // tests.
            activity.getSharedPreferences("RIVERSDK_CLOUD_SETTINGS_SP_FILE", Context.MODE_PRIVATE).edit().clear().commit();
            SDKInformation.getInstance().reset();
        }
    }

    @Test
    public void anEmptyAccountOrPasswordIsAskedForBeforeAnyRequest() throws Exception {
        SDKLoginActivity screen = openScreen();
        view(screen, "btn_login").performClick();
        // The account is asked for before the password, and neither tap sends a request.
        assertEquals(ResourceUtils.getString(screen, "g1_sdk_enter_account_text"), ShadowToast.getTextOfLatestToast());
        type(screen, "et_account", "ann");
        // a second tap within a second is a double tap and does nothing
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        view(screen, "btn_login").performClick();
        assertEquals(ResourceUtils.getString(screen, "g1_sdk_enter_pwd_text"), ShadowToast.getTextOfLatestToast());
        // Idling lets any posted request go out before the count, so zero means none was sent.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, loginRequests());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theForgotPasswordMarkOpensTheFindPasswordPage() {
        SDKLoginActivity screen = openScreen();
        // The forgot-password mark opens a WebViewActivity whose URL contains findPwd, and the
        // login screen stays open.
        view(screen, "iv_forget_pwd").performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("URL"), page.getStringExtra("URL").contains("findPwd"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aSavedAccountIsPickedFromTheListAndOneIsDeleted() throws Exception {
        // Two accounts are saved, ann and then bob, so bob is the last one.
        PrivacyManager.getInstance().saveAccount(activity, "ann", "pw-ann", UserType.NORMAL_TYPE);
        PrivacyManager.getInstance().saveAccount(activity, "bob", "pw-bob", UserType.NORMAL_TYPE);
        SDKLoginActivity screen = openScreen();
        // the last account is filled in; with two saved, the list opens from the account field
        assertEquals("bob", ((EditText) view(screen, "et_account")).getText().toString());
        SqUtilStartTest.await(() -> view(screen, "iv_more_account").getVisibility() == View.VISIBLE);
        view(screen, "iv_more_account").performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(ResourceUtils.getResourceId(screen, "lvAccountList"));
        assertEquals(2, list.getAdapter().getCount());
        // With two entries and ann at position 1, the last-saved bob is at position 0.
        list.performItemClick(null, 1, 1);
        assertEquals("ann", ((EditText) view(screen, "et_account")).getText().toString());
        assertEquals("pw-ann", ((EditText) view(screen, "et_password")).getText().toString());

        // deleting the account shown puts the other one in the fields and forgets it on the device
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(ResourceUtils.getResourceId(screen, "ivDelete")).performClick();
        assertEquals("bob", ((EditText) view(screen, "et_account")).getText().toString());
        assertEquals(1, PrivacyManager.getAccounts(activity).size());

        view(screen, "btn_login").performClick();
        // Either result ends the wait. The point is which name was sent: bob has no account on the
        // server.
        SqUtilStartTest.await(() -> last(FAIL) != null || "account not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("bob", server.requests().stream().filter(r -> r.path.equals("login/sdk_login"))
                .findFirst().get().params.get("loginName"));
    }

    @Test
    public void facebookSignsInFromItsButtonAndTheSameUserKeepsItsAccount() throws Exception {
        SDKLoginActivity screen = openScreenWith("FACEBOOK_TYPE");
        button(screen, UserType.FACEBOOK_TYPE).performClick();
        runSignInScreen(screen);
        SqUtilStartTest.await(() -> last(SUCCESS) != null);
        JSONObject first = new JSONObject(last(SUCCESS));
        assertEquals("FACEBOOK_TYPE", first.getString("userType"));
        assertEquals(UserInformation.getInstance().getUserId(), first.getString("userId"));
        // FIRST_PLAY is "1" for a user the server has not seen before, and "0" on the second login
        // below.
        assertEquals("1", first.getString("FIRST_PLAY"));
        assertTrue(screen.isFinishing());
        RiverStandInServer.Request login = lastRequest("facebook/sdk_login");
        // The request carries the user id and token of the current Facebook AccessToken.
        assertEquals(AccessToken.getCurrentAccessToken().getUserId(), login.params.get("platformUserId"));
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), login.params.get("accessToken"));
        // the session and the login type are kept for the next start
        assertEquals("FACEBOOK_TYPE", PrivacyManager.getInstance().getLastLoginType(activity));
        assertTrue(PrivacyManager.getInstance().hasServerCache(activity));

        // the screen again (no auto login): the same Facebook user, with a new token, gets the same account
        UnityPlayer.sentMessages.clear();
        PrivacyManager.getInstance().setAutoLogin(activity, false);
        SDKLoginActivity again = openScreen();
        button(again, UserType.FACEBOOK_TYPE).performClick();
        runSignInScreen(again);
        SqUtilStartTest.await(() -> last(SUCCESS) != null);
        JSONObject second = new JSONObject(last(SUCCESS));
        assertEquals(first.getString("userId"), second.getString("userId"));
        assertEquals("0", second.getString("FIRST_PLAY"));
        // A new token for the same Facebook user still maps to the same userId.
        assertNotEquals(login.params.get("accessToken"), lastRequest("facebook/sdk_login").params.get("accessToken"));
    }

    @Test
    public void googleSignsInByTheSignInClientOrByCredentialsToTheSameAccount() throws Exception {
        SDKLoginActivity screen = openScreenWith("GOOGLE_TYPE");
        button(screen, UserType.GOOGLE_TYPE).performClick();
        runSignInScreen(screen);
        SqUtilStartTest.await(() -> last(SUCCESS) != null);
        String userId = new JSONObject(last(SUCCESS)).getString("userId");
        assertEquals("GOOGLE_TYPE", new JSONObject(last(SUCCESS)).getString("userType"));

        // the settings pick Credential Manager: no screen of the app's own, the same Google user
        UnityPlayer.sentMessages.clear();
        PrivacyManager.getInstance().setAutoLogin(activity, false);
        // Setting RIVERSDK_GOOGLE_LOGIN_LIB to credential before the screen opens switches the
        // Google button to Credential Manager.
        activity.getSharedPreferences("RIVERSDK_CLOUD_SETTINGS_SP_FILE", Context.MODE_PRIVATE).edit()
                .putString("RIVERSDK_GOOGLE_LOGIN_LIB", "credential").commit();
        SDKLoginActivity again = openScreenWith("GOOGLE_TYPE");
        button(again, UserType.GOOGLE_TYPE).performClick();
        SqUtilStartTest.await(() -> last(SUCCESS) != null);
        // No started-for-result intent means the credential route finished without SignInScreen.
        assertNull(shadowOf(again).getNextStartedActivityForResult());
        assertEquals(userId, new JSONObject(last(SUCCESS)).getString("userId"));
        // Two google/sdk_login requests, one for each route, both resolving to the same account.
        assertEquals(2, server.requests().stream().filter(r -> r.path.equals("google/sdk_login")).count());
    }

    @Test
    public void aUserWhoBacksOutOfGoogleOrTwitterStaysOnTheScreen() throws Exception {
        SDKLoginActivity screen = openScreenWith("GOOGLE_TYPE,TWITTER_TYPE");
        // userBacksOut is static, so finally clears it to keep later tests from backing out.
        SignInScreen.userBacksOut = true;
        try {
            // Google: a cancel, nothing to tell
            button(screen, UserType.GOOGLE_TYPE).performClick();
            runSignInScreen(screen);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Google's cancel shows no toast at all.
            assertNull(ShadowToast.getTextOfLatestToast());
            // Twitter tells it as a failure
            button(screen, UserType.TWITTER_TYPE).performClick();
            runSignInScreen(screen);
            SqUtilStartTest.await(() -> "Authorization failed, request was canceled.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            SignInScreen.userBacksOut = false;
        }
        assertFalse(screen.isFinishing());
        assertNull(last(SUCCESS));
        assertNull(last(FAIL));
        // No login request went out for either platform, and no session was stored.
        assertNull(lastRequest("google/sdk_login"));
        assertNull(lastRequest("twitter/sdk_login"));
        assertFalse(UserInformation.getInstance().getLoginStatus());
    }

    @Test
    public void aButtonWhosePlatformHasNoHandlerEndsWithTheFailureMessage() throws Exception {
        // Only LINE_TYPE is configured, yet the guest button is still added first.
        SDKLoginActivity screen = openScreenWith("LINE_TYPE");
        // Line has no route table in this build, the guest no platform at all
        for (UserType type : new UserType[]{UserType.LINE_TYPE, UserType.ANYNOMOUS_TYPE}) {
            // Clears the last toast so that the second wait cannot pass on the first button's
            // message.
            ShadowToast.reset();
            button(screen, type).performClick();
            SqUtilStartTest.await(() -> "params error!!".equals(ShadowToast.getTextOfLatestToast()));
        }
        // Neither button started a sign-in screen, the screen stays, and the game gets no success.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertFalse(screen.isFinishing());
        assertNull(last(SUCCESS));
    }
}
