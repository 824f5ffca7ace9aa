package com.lanrato.riversdk.core.model;

import android.content.Context;

import com.lanrato.riversdk.config.PrefKeys;

public class SDKInformation {

    /**
     * The SharedPreferences file that holds the PrefKeys settings.
     */
    public static final String PREF_NAME = "RiverSDK";

    private static final SDKInformation INSTANCE = new SDKInformation();

    public static SDKInformation getInstance() {
        return INSTANCE;
    }

    /**
     * The stored app language, or null when none is stored.
     */
    public String getAppLanguage(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(PrefKeys.appLanguage, null);
    }
}
