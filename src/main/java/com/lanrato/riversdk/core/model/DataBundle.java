/*
 * A HashMap of text by key; the two methods are plain put and get, so a missing key gives null.
 */
package com.lanrato.riversdk.core.model;

import java.util.HashMap;

/**
 * String values by key.
 */
public class DataBundle extends HashMap<String, String> {

    public void putStringData(String key, String value) {
        put(key, value);
    }

    public String getStringData(String key) {
        return get(key);
    }
}
