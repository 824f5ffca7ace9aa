/*
 * Sends messages to Android's log at error or info level, all under one fixed tag.
 */
package com.calsavo.statistics.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "MeritAction";

    public static void showLogE(String msg) {
        Log.e(TAG, msg);
    }

    public static void showLogI(String msg) {
        Log.i(TAG, msg);
    }
}
