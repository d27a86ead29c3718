package com.bridarix.util;

public class TextUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Server text as shown: null and "null" become "".
     */
    public static String fomat(String str) {
        return str == null || "null".equals(str) ? "" : str;
    }
}
