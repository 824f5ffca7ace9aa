package com.lanrato.riversdk.core.router;

/**
 * The router's app id, set by the router init task.
 */
public class RouterConfig {

    private static final RouterConfig INSTANCE = new RouterConfig();

    private String appId;

    public static RouterConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized: the init task sets it on its own thread.
     */
    public synchronized void setAppId(String appId) {
        this.appId = appId;
    }
}
