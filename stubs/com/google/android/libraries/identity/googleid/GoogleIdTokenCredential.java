// Stand-in for Google's ID-token credential
// (com.google.android.libraries.identity.googleid.GoogleIdTokenCredential), not on Maven Central: the
// account's id, its new ID token and its name, read from the credential's data.
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

public class GoogleIdTokenCredential {
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    private final String id;
    private final String idToken;
    private final String displayName;

    private GoogleIdTokenCredential(String id, String idToken, String displayName) {
        this.id = id;
        this.idToken = idToken;
        this.displayName = displayName;
    }

    public static GoogleIdTokenCredential createFrom(Bundle data) {
        if (data.getString("id") == null || data.getString("token") == null) {
            throw new IllegalArgumentException("not a Google ID token credential");
        }
        return new GoogleIdTokenCredential(data.getString("id"), data.getString("token"), data.getString("name"));
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getDisplayName() {
        return displayName;
    }
}
