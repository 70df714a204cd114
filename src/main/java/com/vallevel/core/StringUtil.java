package com.vallevel.core;

public class StringUtil {

    /**
     * True for null or a zero-length string.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
