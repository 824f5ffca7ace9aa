package com.lanrato.riversdk.u7;

import android.content.Context;

/**
 * The router's context, set by the router init task.
 */
public class b {

    private static final b INSTANCE = new b();

    private volatile Context context;

    public static b b() {
        return INSTANCE;
    }

    public void a(Context context) {
        this.context = context;
    }
}
