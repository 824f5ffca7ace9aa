package com.lanrato.riversdk.core.model;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

/**
 * The app's identity.
 */
public class AppInfo {

    private static final AppInfo INSTANCE = new AppInfo();

    public static AppInfo getInstance() {
        return INSTANCE;
    }

    /**
     * The app id: the package name of the running app.
     */
    public String getAppId() {
        return RiverSDKApplicationProxy.getContext().getPackageName();
    }
}
