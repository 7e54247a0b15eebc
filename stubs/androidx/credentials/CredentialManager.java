// Stand-in for Jetpack's Credential Manager (androidx.credentials.CredentialManager): the credential
// providers (Google's account service) are not here. A request for a Google ID token (for a web
// client id) plays the account sheet: the device's Google account (com.lanrato.standin.SignInScreen's
// user) signs in with a new ID token, or the user backs out (a cancellation); the answer comes on the
// caller's executor.
package androidx.credentials;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;

import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.lanrato.standin.SignInScreen;

import java.util.concurrent.Executor;

public class CredentialManager {
    private CredentialManager() {
    }

    public static CredentialManager create(Context context) {
        return new CredentialManager();
    }

    public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                   Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        executor.execute(() -> {
            for (CredentialOption option : request.getCredentialOptions()) {
                if (option instanceof GetGoogleIdOption && !isEmpty(((GetGoogleIdOption) option).getServerClientId())) {
                    Bundle user = SignInScreen.signIn("google");
                    if (user == null) {
                        callback.onError(new GetCredentialCancellationException("the user backed out"));
                    } else {
                        callback.onResult(new GetCredentialResponse(new Credential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, user)));
                    }
                    return;
                }
            }
            callback.onError(new GetCredentialException("android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL", "no credentials available"));
        });
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
