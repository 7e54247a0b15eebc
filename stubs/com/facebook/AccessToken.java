// Stand-in for the Facebook SDK's access token (com.facebook.AccessToken): the token of a sign-in,
// the last sign-in's is the current one.
package com.facebook;

public class AccessToken {
    private static volatile AccessToken current;
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
