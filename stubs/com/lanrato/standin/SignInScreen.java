// Stand-in for the sign-in screens of the Facebook, Google and Twitter SDKs (each SDK's own activity,
// which its client starts for a result; the services are not here). It plays the device's user of
// the service named in the intent: the user signs in (the same user each time, a new token each
// time) unless userBacksOut plays a user who backs out (RESULT_CANCELED).
package com.lanrato.standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class SignInScreen extends Activity {
    public static final String SERVICE = "service";

    public static volatile boolean userBacksOut;

    /** The screen of one service ("facebook", "google", "twitter"). */
    public static Intent intent(Context context, String service) {
        return new Intent(context, SignInScreen.class).putExtra(SERVICE, service);
    }

    /**
     * The device's user of the service, signed in: id, name, picture and a new token and secret;
     * null when the user backs out.
     */
    public static Bundle signIn(String service) {
        if (userBacksOut) {
            return null;
        }
        Bundle user = new Bundle();
        user.putString("id", String.valueOf(7071700000L + Math.abs(service.hashCode() % 1000)));
        user.putString("name", service + " user");
        user.putString("picture", "https://" + service + ".example/picture/device-user.png");
        user.putString("token", UUID.randomUUID().toString());
        user.putString("secret", UUID.randomUUID().toString());
        return user;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle user = signIn(getIntent().getStringExtra(SERVICE));
        if (user == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtras(user));
        }
        finish();
    }
}
