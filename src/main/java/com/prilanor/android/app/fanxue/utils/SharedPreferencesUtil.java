/*
 * Wraps one private preferences file behind a static instance, which init creates from the
 * application context. getInstance returns null until init has run. The typed getters fall back to
 * fixed defaults. Every save or clear uses apply, which updates memory at once and writes to disk
 * in the background. User info is kept as JSON text under its own key.
 */
package com.prilanor.android.app.fanxue.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的本地键值存储，FXApplication.onCreate 里先 init 再使用
 */
public class SharedPreferencesUtil {

    private static final String FILE_NAME = "fanxue_preferences";

    private static final String KEY_USER_INFO = "userInfo";

    /**
     * Set only by init; a second init replaces it with a new wrapper over the same file.
     */
    private static SharedPreferencesUtil instance;

    private SharedPreferences preferences;

    private SharedPreferencesUtil(Context context) {
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Uses the application context, so the stored instance never holds on to an activity.
        instance = new SharedPreferencesUtil(context.getApplicationContext());
    }

    public static SharedPreferencesUtil getInstance() {
        return instance;
    }

    /** 没有时返回 null */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void saveString(String key, String value) {
        // With apply, later reads see the value at once, even though the disk write happens
        // asynchronously.
        preferences.edit().putString(key, value).apply();
    }

    public void clear(String key) {
        preferences.edit().remove(key).apply();
    }

    /** 没有时返回 false */
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /** 没有时返回 -1 */
    public long getLong(String key) {
        return preferences.getLong(key, -1);
    }

    public void saveLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /** 用户信息的json，null 表示清除 */
    public void saveUserInfo(String userInfoJson) {
        // Passing null removes the key, so getUserInfo returns null afterwards.
        if (userInfoJson == null) {
            clear(KEY_USER_INFO);
        } else {
            saveString(KEY_USER_INFO, userInfoJson);
        }
    }

    public String getUserInfo() {
        return getString(KEY_USER_INFO);
    }
}
