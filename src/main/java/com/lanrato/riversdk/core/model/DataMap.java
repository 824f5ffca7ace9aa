package com.lanrato.riversdk.core.model;

import java.util.HashMap;

/**
 * The SDK's configuration values, by key.
 */
public class DataMap extends HashMap<String, String> {

    public void putData(String key, String value) {
        put(key, value);
    }
}
