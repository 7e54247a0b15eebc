package com.lanrato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.lanrato.riversdk.privacy.PrivacyManager;
import com.lanrato.standin.RiverStandInServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    private static final String SUCCESS = "AndroidBright SDKEvent loginSuccess_";
    private static final String FAIL = "AndroidBright SDKEvent loginFail_";
    private RiverStandInServer server;
    private MyActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new RiverStandInServer(0).addGame(SDKConfig.PRODUCTID, SDKConfig.SECRETKEY)
                .addAccount(SDKConfig.PRODUCTID, "ann", "pw-ann").start();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(ServerConfig.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server.1", server.baseUrl(1)).putString("server.7", server.baseUrl(7)).commit();
        SqUtil.riverSDKApi = null;
        SqUtil.isCreate = false;
        UserInformation.getInstance().clearInfo(app);
        UnityPlayer.sentMessages.clear();
        activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        SqUtil.Init(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Unity asks for the auto login; the screen it starts, as Android starts it. */
    private SDKLoginActivity openScreen() {
        SqUtil.sqSDKAutoLogin();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SDKLoginActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SDKLoginActivity.class, started).setup().get();
    }

    private static <T extends View> T view(SDKLoginActivity screen, String name) {
        return screen.findViewById(ResourceUtils.getResourceId(screen, name));
    }

    private static void type(SDKLoginActivity screen, String field, String text) {
        EditText editText = view(screen, field);
        editText.setText(text);
    }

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
        assertEquals("NORMAL_TYPE", login.getString("userType"));
        assertEquals(UserInformation.getInstance().getUserId(), login.getString("userId"));
        assertTrue(screen.isFinishing());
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
        assertNull(last(SUCCESS));
        assertNull(last(FAIL));
        assertFalse(UserInformation.getInstance().getLoginStatus());
    }

    @Test
    public void aNewAccountRegistersAndIsSignedIn() throws Exception {
        SDKLoginActivity screen = openScreen();
        view(screen, "btn_register").performClick();
        View register = screen.getWindow().getDecorView().findViewWithTag("GlobalRegisterView");
        assertEquals(View.VISIBLE, register.getVisibility());
        assertEquals(View.GONE, screen.getWindow().getDecorView().findViewWithTag("GlobalLoginView").getVisibility());
        android.view.ViewGroup form = (android.view.ViewGroup) ((android.view.ViewGroup) register).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("cid");
        ((EditText) form.getChildAt(1)).setText("pw-cid");
        ((EditText) form.getChildAt(2)).setText("pw-cid");
        form.getChildAt(3).performClick();
        SqUtilStartTest.await(() -> last(SUCCESS) != null);
        assertEquals(UserInformation.getInstance().getUserId(), new JSONObject(last(SUCCESS)).getString("userId"));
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
        assertTrue(((TextView) view(screen, "tv_secure_login_tip")).getText().toString().contains("e**@mail.example"));

        // no code typed: asked for it, nothing sent
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        view(screen, "btn_login").performClick();
        assertEquals(ResourceUtils.getString(screen, "g1_sdk_enter_verify_code_text"), ShadowToast.getTextOfLatestToast());
        assertEquals(1, loginRequests());

        Button getCode = view(screen, "btn_get_email_code");
        getCode.performClick();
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
        assertEquals(ResourceUtils.getString(screen, "r1_user_cancel"), fail.getString("msg"));
        assertTrue(screen.isFinishing());
        assertEquals(0, loginRequests());
    }

    @Test
    public void backIsRefusedWhileTheScreenMayNotBeClosed() {
        SqUtil.sqSDKAutoLogin();
        Intent started = shadowOf(activity).getNextStartedActivity();
        started.putExtra(SDKLoginActivity.IS_CLOSE, true);
        SDKLoginActivity screen = Robolectric.buildActivity(SDKLoginActivity.class, started).setup().get();
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertNull(last(FAIL));
    }

    @Test
    public void aScreenOpenedWithTheAutoLoginFailureShowsItsMessage() {
        Intent intent = new Intent(activity, SDKLoginActivity.class)
                .putExtra(SDKLoginActivity.IVIEW_CLASS_PATH, "com.lanrato.riversdk.global.login.view.GlobalLoginContentView")
                .putExtra("LOGIN_FAIL_INFO", "{\"msg\":\"check your email\",\"email\":\"a***@x.com\",\"emailKey\":\"k1\"}");
        Robolectric.buildActivity(SDKLoginActivity.class, intent).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("check your email", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void theConfiguredLoginTypesShowGuestFirstThenInOrderWithoutPhoneLogin() {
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
            activity.getSharedPreferences("RIVERSDK_CLOUD_SETTINGS_SP_FILE", Context.MODE_PRIVATE).edit().clear().commit();
            SDKInformation.getInstance().reset();
        }
    }

    @Test
    public void anEmptyAccountOrPasswordIsAskedForBeforeAnyRequest() throws Exception {
        SDKLoginActivity screen = openScreen();
        view(screen, "btn_login").performClick();
        assertEquals(ResourceUtils.getString(screen, "g1_sdk_enter_account_text"), ShadowToast.getTextOfLatestToast());
        type(screen, "et_account", "ann");
        // a second tap within a second is a double tap and does nothing
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        view(screen, "btn_login").performClick();
        assertEquals(ResourceUtils.getString(screen, "g1_sdk_enter_pwd_text"), ShadowToast.getTextOfLatestToast());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, loginRequests());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theForgotPasswordMarkOpensTheFindPasswordPage() {
        SDKLoginActivity screen = openScreen();
        view(screen, "iv_forget_pwd").performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("URL"), page.getStringExtra("URL").contains("findPwd"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aSavedAccountIsPickedFromTheListAndOneIsDeleted() throws Exception {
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
        list.performItemClick(null, 1, 1);
        assertEquals("ann", ((EditText) view(screen, "et_account")).getText().toString());
        assertEquals("pw-ann", ((EditText) view(screen, "et_password")).getText().toString());

        // deleting the account shown puts the other one in the fields and forgets it on the device
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(ResourceUtils.getResourceId(screen, "ivDelete")).performClick();
        assertEquals("bob", ((EditText) view(screen, "et_account")).getText().toString());
        assertEquals(1, PrivacyManager.getAccounts(activity).size());

        view(screen, "btn_login").performClick();
        SqUtilStartTest.await(() -> last(FAIL) != null || "account not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("bob", server.requests().stream().filter(r -> r.path.equals("login/sdk_login"))
                .findFirst().get().params.get("loginName"));
    }
}
