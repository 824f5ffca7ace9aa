package com.lanrato.riversdk.api;

import android.content.Context;

/**
 * A platform module's application hook, run from the game's Application.onCreate.
 */
public interface SdkApplication {

    void onCreate(Context context);
}
