/*
 * Shows a plain alert with the message and one button that just closes it.
 */
package com.bridarix.util;

import android.app.AlertDialog;
import android.content.Context;

public class DialogToastUtil {

    public static void showMessage(Context ct, String message) {
        new AlertDialog.Builder(ct).setMessage(message).setPositiveButton("确定", null).show();
    }
}
