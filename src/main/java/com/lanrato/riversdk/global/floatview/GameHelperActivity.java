package com.lanrato.riversdk.global.floatview;

import android.app.Activity;

/**
 * The game-helper screen a signed-in player with a role opens from the UI strategy; its content
 * (the helper menu) is not in this tree, so the screen is empty.
 */
public class GameHelperActivity extends Activity {
}
