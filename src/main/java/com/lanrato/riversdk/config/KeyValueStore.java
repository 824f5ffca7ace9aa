/*
 * Contract for a key-value store whose every call takes a Context, with typed setters and getters
 * for ints, longs, strings and booleans; each getter also takes a fallback value.
 */
package com.lanrato.riversdk.config;

import android.content.Context;
import android.os.Bundle;

public interface KeyValueStore {
    void setInt(Context context, String key, int value);

    void setLong(Context context, String key, long value);

    void setString(Context context, String key, String value);

    void setBool(Context context, String key, boolean value);

    /**
     * Writes a whole Bundle of entries in one call rather than one key at a time.
     */
    void setBundle(Context context, Bundle values);

    int getInt(Context context, String key, int defValue);

    long getLong(Context context, String key, long defValue);

    boolean getBool(Context context, String key, boolean defValue);

    String getString(Context context, String key, String defValue);
}
