package com.lanrato.riversdk.global;

import android.content.Context;

import com.lanrato.riversdk.api.SdkApplication;

/**
 * Stands in for the "global" platform module in tests.
 */
public class GlobalSDKApplication implements SdkApplication {

    public static Context created;

    @Override
    public void onCreate(Context context) {
        created = context;
    }
}
