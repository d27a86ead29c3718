/*
 * Static access to one private preferences file, looked up afresh on each call through the PWYApp
 * instance, so it works only once the application's onCreate has run. Writes use commit, which
 * stores synchronously on the calling thread, and the success flag it returns is dropped.
 */
package com.bridarix.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridarix.PWYApp;

/**
 * The app's preferences, read and written from the application context.
 */
public class PWYSp {
    private static final String NAME = "wy_sp";

    private static SharedPreferences sp() {
        return PWYApp.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).commit();
    }

    public static void putLong(String key, long value) {
        sp().edit().putLong(key, value).commit();
    }
}
