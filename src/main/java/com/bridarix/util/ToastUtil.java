package com.bridarix.util;

import android.content.Context;
import android.widget.Toast;

/**
 * A long system toast for messages too long for the app's own one.
 */
public class ToastUtil {
    public static void showMessage(Context ct, String msg) {
        Toast.makeText(ct, msg, Toast.LENGTH_LONG).show();
    }
}
