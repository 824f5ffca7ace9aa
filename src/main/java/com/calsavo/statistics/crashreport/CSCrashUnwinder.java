package com.calsavo.statistics.crashreport;

/**
 * How the native handler unwinds a crashed thread's stack.
 */
public enum CSCrashUnwinder {
    libunwind
}
