package com.calsavo.statistics.util;

import android.os.Debug;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.ArrayMap;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class SystemInfoUtil {

    /**
     * The system property, or defValue when it is unset.
     */
    public static String sysProperty(String key, String defValue) {
        return SystemProperties.get(key, defValue);
    }

    /**
     * The process's memory figures, in bytes.
     */
    public static ArrayMap<String, String> getAppMemory() {
        Runtime runtime = Runtime.getRuntime();
        ArrayMap<String, String> memory = new ArrayMap<>();
        memory.put("java_max", String.valueOf(runtime.maxMemory()));
        memory.put("java_total", String.valueOf(runtime.totalMemory()));
        memory.put("java_free", String.valueOf(runtime.freeMemory()));
        memory.put("native_allocated", String.valueOf(Debug.getNativeHeapAllocatedSize()));
        return memory;
    }

    /**
     * The last lines of logcat (of tag only, when tag is not empty), after the marker line when
     * one is given; empty text where logcat can't be read. The time is the report's own; logcat's
     * lines carry theirs.
     */
    public static StringBuilder getLogcat(String tag, String lines, String marker, long time) {
        StringBuilder log = new StringBuilder();
        if (!TextUtils.isEmpty(marker)) {
            log.append(marker).append('\n');
        }
        String command = "logcat -d -v time -t " + lines + (TextUtils.isEmpty(tag) ? "" : " -s " + tag);
        try {
            Process process = Runtime.getRuntime().exec(command);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    log.append(line).append('\n');
                }
            }
        } catch (Exception e) {
            return new StringBuilder();
        }
        return log;
    }
}
