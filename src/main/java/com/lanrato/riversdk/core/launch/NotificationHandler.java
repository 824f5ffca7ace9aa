package com.lanrato.riversdk.core.launch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.config.PrefKeys;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.SDKInformation;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The notification data that the game was opened with.
 */
public class NotificationHandler {

    /**
     * Keeps the launch intent's extras, as JSON, as the notification data.
     */
    public static void handleLaunchIntent(Context context, Intent intent, boolean isLaunch) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (isLaunch && extras != null && !extras.isEmpty()) {
            Map<String, String> data = new HashMap<>();
            for (String key : extras.keySet()) {
                data.put(key, String.valueOf(extras.get(key)));
            }
            context.getSharedPreferences(SDKInformation.PREF_NAME, Context.MODE_PRIVATE).edit()
                    .putString(PrefKeys.notificationData, new JSONObject(data).toString())
                    .apply();
        }
    }

    /**
     * At application start: drops the notification data that an earlier launch kept.
     */
    public static void clearNotificationData() {
        Context context = RiverSDKApplicationProxy.getContext();
        if (context != null) {
            context.getSharedPreferences(SDKInformation.PREF_NAME, Context.MODE_PRIVATE).edit()
                    .remove(PrefKeys.notificationData)
                    .apply();
        }
    }
}
