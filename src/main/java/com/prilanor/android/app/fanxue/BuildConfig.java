package com.prilanor.android.app.fanxue;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "com.prilanor.android.app.fanxue";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "wandoujia";
    public final static int VERSION_CODE = 11;
    public final static String VERSION_NAME = "V2.0.2";
}
