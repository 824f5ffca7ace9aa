package com.lanrato.riversdk.core;

import android.app.Application;
import android.content.Context;

/**
 * A game's Application, forwarding to the proxy as a game does.
 */
public class TestGameApplication extends Application {

    final RiverSDKApplicationProxy proxy = new RiverSDKApplicationProxy();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(proxy.attachBaseContext(this, base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        proxy.onCreate(this);
    }
}
