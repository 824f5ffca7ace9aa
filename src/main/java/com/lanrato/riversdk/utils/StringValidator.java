package com.lanrato.riversdk.utils;

public class StringValidator {

    /**
     * Null and "" are empty; any other string, blank ones included, is not.
     */
    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }
}
