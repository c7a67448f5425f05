package com.talneno.me;

/**
 * Build constants, as the Android build generates them for this application id. This build
 * defines no product flavor, so FLAVOR is empty.
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.talneno.me";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "";
}
