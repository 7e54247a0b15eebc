/*
 * Fixed release-build constants: debug off, build type "release", and a package name string.
 */
package com.lanrato.riversdk.config;

public final class GooglePlayBuildConfig {
    public static final boolean DEBUG = false;
    public static final String GOOGLEPLAY_PACKAGE_NAME = "com.lanrato.riversdk.googleplay";
    public static final String BUILD_TYPE = "release";
}
