package com.galvafen.sdk.common.utils;

public class StringUtils {

    /**
     * True for null or a zero-length text.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
