package com.lanrato.riversdk.core.launch;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.config.PrefKeys;
import com.lanrato.riversdk.core.model.SDKInformation;

/**
 * The deep link that started the game.
 */
public class DeepLinkHandler {

    /**
     * Keeps the launch intent's data URI as the deep link, and sets the deep link flag.
     */
    public static void handleLaunchIntent(Activity activity, Intent intent) {
        if (intent != null && intent.getData() != null) {
            activity.getSharedPreferences(SDKInformation.PREF_NAME, Activity.MODE_PRIVATE).edit()
                    .putString(PrefKeys.deepLinkUrl, intent.getData().toString())
                    .putBoolean(PrefKeys.deepLinkFlag, true)
                    .apply();
        }
    }
}
