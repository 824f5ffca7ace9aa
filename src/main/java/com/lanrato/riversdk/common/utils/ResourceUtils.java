package com.lanrato.riversdk.common.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

public class ResourceUtils {

    /**
     * The id of the string resource with this name in the context's package, 0 when there is none.
     */
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /**
     * The string resource with this name, or null when it is absent.
     */
    public static String getString(Context context, String name) {
        try {
            return context.getString(getStringId(context, name));
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * Puts the font scale back to 1, so the system's font size setting does not change the SDK's
     * layouts.
     */
    public static Resources forbidFontChange(Application application, Resources res) {
        if (res.getConfiguration().fontScale != 1f) {
            Configuration config = new Configuration(res.getConfiguration());
            config.fontScale = 1f;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }
}
