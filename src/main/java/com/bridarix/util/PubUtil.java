/*
 * Small helpers: full-width text to half-width, sp to pixels, and whether a package is installed,
 * judged by the package manager finding it.
 */
package com.bridarix.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PubUtil {

    /**
     * Full-width to half-width: the ideographic space and full-width ASCII forms.
     */
    public static String ToDBC(String input) {
        if (input == null) {
            return null;
        }
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                // Full-width U+FF01..U+FF5E sit 65248 above ASCII 0x21..0x7E, so U+FF21 becomes
                // 0x41, 'A'.
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    public static int sp2px(Context context, float spValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before truncating rounds to the nearest pixel: 15sp at scale 1.5 is 22.5,
        // which gives 23.
        return (int) (spValue * fontScale + 0.5f);
    }

    public static boolean checkApkExist(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
