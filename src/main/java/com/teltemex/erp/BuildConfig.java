package com.teltemex.erp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.teltemex.plagiser";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "agmerp";
    public static final int VERSION_CODE = 68;
    public static final String VERSION_NAME = "8.27";
}
