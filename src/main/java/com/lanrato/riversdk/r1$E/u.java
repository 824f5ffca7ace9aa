package com.lanrato.riversdk.r1$E;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

/**
 * The app's identity.
 */
public class u {

    private static final u INSTANCE = new u();

    public static u a() {
        return INSTANCE;
    }

    /**
     * The app id: the package name of the running app.
     */
    public String c() {
        return RiverSDKApplicationProxy.getContext().getPackageName();
    }
}
