package com.calsavo.statistics.crashreport;

/**
 * What CSCrash.initWithNativeHandle reports; init sends it as "init_" + name().
 */
public enum CSCrashError {
    OK
}
