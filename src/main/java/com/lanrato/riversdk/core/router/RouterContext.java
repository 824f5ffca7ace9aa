package com.lanrato.riversdk.core.router;

import android.content.Context;

/**
 * The router's context, set by the router init task.
 */
public class RouterContext {

    private static final RouterContext INSTANCE = new RouterContext();

    private volatile Context context;

    public static RouterContext getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
