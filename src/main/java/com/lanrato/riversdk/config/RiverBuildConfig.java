/*
 * Compile-time constants for a release build, with DEBUG off plus a fixed package name and
 * channel.
 */
package com.lanrato.riversdk.config;

public final class RiverBuildConfig {
    public static final boolean DEBUG = false;

    public static final String PACKAGE_NAME = "com.lanrato.riversdk.global";
    public static final String BUILD_TYPE = "release";
    public static final String CHANNEL = "at37Games";
}
