/*
 * Reads and writes text values in one private preferences file; a missing key reads as empty text.
 */
package com.calsavo.statistics.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("merit_statistics", Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // apply saves in the background, so a read right after already sees the new value from
        // memory.
        preferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return preferences(context).getString(key, "");
    }
}
