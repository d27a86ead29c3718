package com.bridarix.util;

import android.util.Base64;

public class Base64Util {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Takes the standard and the URL-safe alphabet, with or without padding.
     */
    public static byte[] decode(String str) {
        return Base64.decode(str.replace('-', '+').replace('_', '/'), Base64.DEFAULT);
    }
}
