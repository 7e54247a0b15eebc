/*
 * Robolectric tests that a purchase the SDK refuses opens the purchase error dialog and, when
 * Unity asked for it, also sends a rechageFail_ message. setUp points the server.7 preference at a
 * RiverStandInServer, clears SqUtil's statics and the recorded Unity messages, then builds
 * MyActivity and calls SqUtil.Init. No account is ever signed in, so a purchase request is refused
 * for want of login. Each check idles the main looper before reading ShadowDialog.getLatestDialog
 * and reads its text views by resource name.
 */
package com.lanrato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alvelor.mysdk.MyActivity;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.config.ServerConfig;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.pattern.PatternMatcher;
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
import org.robolectric.shadows.ShadowDialog;

/** P4: a refused purchase shows the purchase error dialog with the store's reading and tells Unity. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseErrorDialogTest {
    private RiverStandInServer server;
    private MyActivity activity;

    @Before
    public void setUp() throws Exception {
        // Only the game is registered, with no account, so nothing in these tests can sign in.
        server = new RiverStandInServer(0).addGame(SDKConfig.PRODUCTID, SDKConfig.SECRETKEY).start();
        RuntimeEnvironment.getApplication().getSharedPreferences(ServerConfig.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server.7", server.baseUrl(7)).commit();
        // SqUtil keeps its API and created flag in statics that outlive a test; clearing them lets
        // Init below build everything again for this activity.
        SqUtil.riverSDKApi = null;
        SqUtil.isCreate = false;
        UnityPlayer.sentMessages.clear();
        activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        SqUtil.Init(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * An id name that does not resolve gives 0, findViewById then returns null and the cast line
     * throws, so a missing view fails the test with an exception.
     */
    private static String text(Dialog dialog, String idName) {
        View view = dialog.findViewById(dialog.getContext().getResources().getIdentifier(idName, "id", dialog.getContext().getPackageName()));
        return ((TextView) view).getText().toString();
    }

    @Test
    public void purchaseBeforeLoginShowsTheDialogAndFailsToUnity() throws Exception {
        JSONObject order = new JSONObject().put("roleId", "r1").put("roleName", "Ann").put("roleLevel", "3").put("serverId", "s1")
                .put("productId", "gem_100").put("cpOrderId", "cp-1").put("remark", "").put("cpProductId", "gem").put("productDesc", "gems");
        SqUtil.requestSDKRcharge(order.toString());
        // The dialog is shown from work posted to the main looper, so it exists only after the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("[10002]Please log in first.", text(dialog, "tv_content"));
        // The newest Unity message must be the failure, and its JSON after the prefix carries the
        // same code 10002 the dialog shows in brackets.
        String sent = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertTrue(sent, sent.startsWith("AndroidBright SDKEvent rechageFail_"));
        JSONObject answer = new JSONObject(sent.substring("AndroidBright SDKEvent rechageFail_".length()));
        assertEquals("10002", answer.getString("code"));
    }

    @Test
    public void playCodesAreReadInTheUsersWordsAndMissingDataAsAPermissionProblem() {
        // A message whose bracket code has nothing before it gets an empty leading group, so
        // [1]User canceled becomes [][1]The purchase was cancelled.
        PatternMatcher.showPurchaseError(activity, -1, new PurchaseInfo(), 0, "[1]User canceled", null);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog cancelled = ShadowDialog.getLatestDialog();
        assertEquals("[][1]The purchase was cancelled.", text(cancelled, "tv_content"));
        assertEquals(View.GONE, cancelled.findViewById(activity.getResources().getIdentifier("iv_setting", "id", activity.getPackageName())).getVisibility());

        // Text before the bracket becomes its own group, so store[6] becomes [store][6], and code
        // 6 with missing product data is read as Play lacking permissions, with a button to
        // settings.
        PatternMatcher.showPurchaseError(activity, -1, new PurchaseInfo(), 0, "store[6]product data is null", null);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog permission = ShadowDialog.getLatestDialog();
        assertTrue(text(permission, "tv_content").startsWith("[store][6]Google Play needs its permissions"));
        assertEquals("Go to settings", text(permission, "tv_btn"));
        assertEquals(View.VISIBLE, permission.findViewById(activity.getResources().getIdentifier("iv_setting", "id", activity.getPackageName())).getVisibility());
    }

    @Test
    public void otherStoresCodesAreReadByTheirOwnHandler() {
        PurchaseInfo purchaseInfo = new PurchaseInfo();
        // With the platform set to Amazon, code 2 is read by that store's handler as a network
        // error.
        purchaseInfo.setPlatform(PlatformInfo.Platform.AMAZON);
        PatternMatcher.showPurchaseError(activity, -1, purchaseInfo, 0, "store[2]connection lost", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[store][2]Network error, please try again later.", text(ShadowDialog.getLatestDialog(), "tv_content"));
    }
}
