// Stand-in for Google Play services' ConnectionResult codes (com.google.android.gms.common), not on
// Maven Central: only the code the app compares with.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
