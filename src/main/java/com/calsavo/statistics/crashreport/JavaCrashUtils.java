package com.calsavo.statistics.crashreport;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

/**
 * The uncaught-exception handler: writes the crash's stack trace text to the crash file, hands
 * that text to the callback, then passes the exception on to the handler that was there before.
 */
public class JavaCrashUtils implements Thread.UncaughtExceptionHandler {

    private static final JavaCrashUtils INSTANCE = new JavaCrashUtils();

    private volatile String path;
    private volatile CSCrash.OnCrashCallback callback;
    private Thread.UncaughtExceptionHandler previousHandler;

    public static JavaCrashUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Installs the handler once; a later call only replaces the path and the callback.
     */
    public synchronized void init(String path, Context context, CSCrash.OnCrashCallback callback) {
        this.path = path;
        this.callback = callback;
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter text = new StringWriter();
        throwable.printStackTrace(new PrintWriter(text));
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception ignored) {
        }
        try {
            callback.onCrash(text.toString());
        } catch (Throwable ignored) {
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
