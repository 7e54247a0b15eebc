package com.lanrato.riversdk.gameaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.core.callback.OnGameActionCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;

/**
 * Hands actions the SDK's pages ask for (as JSON) to the game's action callback. An action that
 * comes back as an activity result carries it in the extra "game_action".
 */
public class GameActionManager {
    public static final String EXTRA_GAME_ACTION = "game_action";
    private static final GameActionManager INSTANCE = new GameActionManager();

    public static GameActionManager getInstance() {
        return INSTANCE;
    }

    public boolean trigger(String json) {
        Object cb = SDKCallbackInstance.getInstance().findCallback(SDKCallbackInstance.SDKCallbackType.GAME_ACTION);
        if (cb instanceof OnGameActionCallback && json != null) {
            ((OnGameActionCallback) cb).triggerGameAction(json);
            return true;
        }
        return false;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (data != null && data.hasExtra(EXTRA_GAME_ACTION)) {
            trigger(data.getStringExtra(EXTRA_GAME_ACTION));
        }
    }

    public void release(Context context) {
        SDKCallbackInstance.getInstance().register(SDKCallbackInstance.SDKCallbackType.GAME_ACTION, null);
    }
}
