/*
 * Thin wrappers over android.util.Log; String.valueOf lets a null message log as "null", and y
 * logs at info level under the fixed tag ILog.
 */
package com.bridarix.util;

import android.util.Log;

public class ILog {
    private static final String TAG = "ILog";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void y(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
