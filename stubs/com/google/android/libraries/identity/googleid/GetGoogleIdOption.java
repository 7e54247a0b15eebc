// Stand-in for Google's ID-token credential request
// (com.google.android.libraries.identity.googleid.GetGoogleIdOption), not on Maven Central: the web
// client id the token is asked for.
package com.google.android.libraries.identity.googleid;

import androidx.credentials.CredentialOption;

public class GetGoogleIdOption extends CredentialOption {
    private final String serverClientId;

    private GetGoogleIdOption(String serverClientId) {
        this.serverClientId = serverClientId;
    }

    public String getServerClientId() {
        return serverClientId;
    }

    public static final class Builder {
        private String serverClientId;

        public Builder setServerClientId(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GetGoogleIdOption build() {
            return new GetGoogleIdOption(serverClientId);
        }
    }
}
