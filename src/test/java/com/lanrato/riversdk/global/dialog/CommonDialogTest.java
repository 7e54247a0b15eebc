/*
 * A Robolectric test that builds a CommonDialog with its chained setters, shows it and checks that
 * the title, message and button texts reach views found by resource name. It then taps confirm,
 * cancel and close in that order and expects the listeners to record the same order. shown() finds
 * each view by id name through ResourceUtils and fails unless the view is visible, so every lookup
 * is also a visibility check.
 */
package com.lanrato.riversdk.global.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The SDK's general dialog shows what it was given and hands each tap to its listener. */
@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {
    private static View shown(CommonDialog dialog, String idName) {
        View view = dialog.findViewById(ResourceUtils.getResourceId(dialog.getContext(), idName));
        assertTrue(idName, view.isShown());
        return view;
    }

    @Test
    public void showsItsTextsAndHandsTheTapsToItsListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> taps = new ArrayList<>();
        // The dialog style is also looked up by name at runtime, so renaming a resource breaks the
        // test only when it runs.
        CommonDialog dialog = new CommonDialog(activity, ResourceUtils.getStyleId(activity, "g1_common_dialog_style"))
                .setTitleContent("Notice").setMessageContent("Leave the game?")
                .setConfirmContent("Leave").setCancelContent("Stay").setShowCloseBtn(true)
                .setConfirmListener(() -> taps.add("confirm"))
                .setCancelListener(() -> taps.add("cancel"))
                .setCloseListener(() -> taps.add("close"));
        dialog.show();

        assertEquals("Notice", ((TextView) shown(dialog, "tv_sdk_dialog_title")).getText().toString());
        assertEquals("Leave the game?", ((TextView) shown(dialog, "tv_sdk_dialog_content")).getText().toString());
        assertEquals("Stay", ((TextView) shown(dialog, "btn_dialog_cancel")).getText().toString());
        assertEquals("Leave", ((TextView) shown(dialog, "btn_dialog_confirm")).getText().toString());
        shown(dialog, "btn_dialog_confirm").performClick();
        // shown() runs again before each later tap, so the cancel button and close icon must still
        // be visible after the confirm tap.
        shown(dialog, "btn_dialog_cancel").performClick();
        shown(dialog, "iv_sdk_dialog_close").performClick();
        assertEquals(Arrays.asList("confirm", "cancel", "close"), taps);
        // After all three taps the dialog is no longer showing.
        assertFalse(dialog.isShowing());
    }
}
