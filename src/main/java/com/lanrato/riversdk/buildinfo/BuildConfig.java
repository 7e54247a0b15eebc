package com.lanrato.riversdk.buildinfo;

public final class BuildConfig {
    public final static boolean DEBUG = false;

    public final static String APPLICATION_ID = "com.lanrato.riversdk.net";

    public final static String BUILD_TYPE = "release";
}
