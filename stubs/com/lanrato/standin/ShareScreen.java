// Stand-in for the share and request screens of the Facebook SDK (its share dialog and game-request
// dialog, activities the SDK starts for a result; the service is not here). It plays the device's
// user, who sends what the app filled in (RESULT_OK) unless userBacksOut plays a user who backs out
// (RESULT_CANCELED); the dialog that started it makes the post or the request.
package com.lanrato.standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ShareScreen extends Activity {
    public static volatile boolean userBacksOut;

    /** The screen, showing what the app filled in. */
    public static Intent intent(Context context, Bundle content) {
        return new Intent(context, ShareScreen.class).putExtras(content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(userBacksOut ? RESULT_CANCELED : RESULT_OK);
        finish();
    }
}
