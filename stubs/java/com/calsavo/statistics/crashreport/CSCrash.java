/*
 * STAND-IN for the native crash library (CSCrash), which can't be had here. It installs no native
 * signal handler. It does what the library does on the next start after a native crash: when a
 * crash file is left at the given path, it hands that path to the callback.
 */
package com.calsavo.statistics.crashreport;

import java.io.File;

public class CSCrash {

    public interface OnCrashCallback {
        void onCrash(String path);
    }

    public static CSCrashError initWithNativeHandle(String path, CSCrashUnwinder unwinder, OnCrashCallback callback) {
        if (new File(path).exists()) {
            callback.onCrash(path);
        }
        return CSCrashError.OK;
    }
}
