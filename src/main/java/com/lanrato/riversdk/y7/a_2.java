package com.lanrato.riversdk.y7;

/**
 * The router's app id, set by the router init task.
 */
public class a_2 {

    private static final a_2 INSTANCE = new a_2();

    private String appId;

    public static a_2 c() {
        return INSTANCE;
    }

    /**
     * Synchronized: the init task sets it on its own thread.
     */
    public synchronized void a(String appId) {
        this.appId = appId;
    }
}
