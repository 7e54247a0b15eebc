package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alvelor.mysdk.JavaContext;
import com.alvelor.mysdk.MyActivity;
import com.alvelor.mysdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/** The engine's keyboard calls on the app's player view, and Unity's keyboard calls on JavaContext. */
@RunWith(RobolectricTestRunner.class)
public class ChatKeyboardTest {
    private UnityPlayer1 player;

    @Before
    public void startApp() throws Exception {
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        // JavaContext caches the first player it is asked for; each test starts its own app
        Field cached = JavaContext.class.getDeclaredField("_unityPlayer");
        cached.setAccessible(true);
        cached.set(null, null);
        JavaContext.Init(activity);
        player = activity.getUnityPlayer();
        UnityPlayer.sentMessages.clear();
    }

    /** The engine asks for keyboard type 100 with this text; the dialog that shows. */
    private Dialog openChat(String text) {
        player.showSoftInput(text, 100, false, false, false, false, "say", 0, false, false);
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    private EditText field(Dialog dialog) {
        return (EditText) dialog.findViewById(0x3f050001);
    }

    private static String last() {
        return UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
    }

    @Test
    public void type100OpensTheChatKeyboard() {
        Dialog dialog = openChat("hi");
        assertTrue(dialog.isShowing());
        assertEquals("AndroidBright CustomEvent KeyboardOpenClose_open", last());
        // the engine's field now sits in the chat bar, between the emoji and send buttons
        assertEquals(dialog.findViewById(R.id.keyboard_send).getParent(), field(dialog).getParent());
        assertEquals(View.GONE, dialog.findViewById(0x3f050002).getVisibility());
    }

    @Test
    public void emojiButtonReportsTheTabAndClosesWithTheCaret() {
        Dialog dialog = openChat("hello");
        field(dialog).setSelection(3);
        dialog.findViewById(R.id.keyboard_emoji).performClick();
        ShadowLooper.idleMainLooper();
        int n = UnityPlayer.sentMessages.size();
        assertEquals("AndroidBright CustomEvent KeyboardEmoji_true", UnityPlayer.sentMessages.get(n - 2));
        assertEquals("AndroidBright CustomEvent KeyboardOpenClose_close_3", last());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sendReportsEnterAndKeepsTheKeyboard() {
        Dialog dialog = openChat("");
        field(dialog).getText().append("gg all");
        dialog.findViewById(R.id.keyboard_send).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("AndroidBright CustomEvent KeyboardEnter_true", last());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void engineHideClosesWithTheCaret() {
        Dialog dialog = openChat("hello");
        field(dialog).setSelection(1);
        player.hideSoftInput();
        ShadowLooper.idleMainLooper();
        assertEquals("AndroidBright CustomEvent KeyboardOpenClose_close_1", last());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backCancelsWithCloseThenTheCaret() {
        Dialog dialog = openChat("hello");
        field(dialog).setSelection(2);
        dialog.onBackPressed();
        ShadowLooper.idleMainLooper();
        int n = UnityPlayer.sentMessages.size();
        assertEquals("AndroidBright CustomEvent KeyboardOpenClose_close", UnityPlayer.sentMessages.get(n - 2));
        assertEquals("AndroidBright CustomEvent KeyboardOpenClose_close_2", last());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void otherTypesOpenTheEngineDialog() {
        // after a chat keyboard, the next keyboard is no longer handled as chat
        openChat("hi");
        player.hideSoftInput();
        ShadowLooper.idleMainLooper();
        UnityPlayer.sentMessages.clear();
        player.showSoftInput("name", 0, false, false, false, false, "", 0, false, false);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof U && dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(0x3f050002).getVisibility());
        assertTrue(UnityPlayer.sentMessages.isEmpty());
        // its OK ends the input and closes it, without the chat keyboard's messages
        dialog.findViewById(0x3f050002).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }

    @Test
    public void setTextFocusPutsTheCaretAtTheTrimmedEnd() {
        Dialog dialog = openChat("hi  ");
        JavaContext.SetTextFocus();
        ShadowLooper.idleMainLooper();
        assertEquals(2, field(dialog).getSelectionStart());
    }

    @Test
    public void getTextViewHeightIsTheKeyboardsHeight() {
        assertEquals(0, JavaContext.GetTextViewHeight());
        Dialog dialog = openChat("hi");
        View keyboard = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(keyboard.getHeight() > 0);
        assertEquals(keyboard.getHeight(), JavaContext.GetTextViewHeight());
    }

    @Test
    public void closeKeyboardClosesIt() {
        Dialog dialog = openChat("hello");
        field(dialog).setSelection(4);
        JavaContext.CloseKeyboard();
        ShadowLooper.idleMainLooper();
        assertEquals("AndroidBright CustomEvent KeyboardOpenClose_close_4", last());
        assertFalse(dialog.isShowing());
    }
}
