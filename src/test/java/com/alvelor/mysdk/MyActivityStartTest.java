/*
 * Starts MyActivity under a French-Canadian locale and checks that it holds a UnityPlayer1. After
 * Init, GetLanguageAndCountry must answer a JSON object with language fr, country CA and platform
 * android.
 */
package com.alvelor.mysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer1;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MyActivityStartTest {
    @Test
    @Config(qualifiers = "fr-rCA")
    public void startsTheUnityPlayerAndAnswersTheLocale() throws Exception {
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        assertTrue(activity.getUnityPlayer() instanceof UnityPlayer1);

        JavaContext.Init(activity);
        JSONObject answer = new JSONObject(JavaContext.GetLanguageAndCountry());
        assertEquals("fr", answer.getString("language"));
        assertEquals("CA", answer.getString("country"));
        assertEquals("android", answer.getString("platform"));
    }
}
