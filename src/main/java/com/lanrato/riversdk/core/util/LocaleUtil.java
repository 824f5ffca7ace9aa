package com.lanrato.riversdk.core.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.LocaleList;

import com.lanrato.riversdk.core.model.UserInformation;

/**
 * Applies the app locale.
 */
public class LocaleUtil {

    /**
     * The context with the app locale that UserInformation holds applied, as an index into the
     * device's locale list; the same context when none is set or the index is out of range.
     */
    public static Context applyAppLocale(Context context) {
        int appLocale = UserInformation.getInstance().getAppLocale();
        LocaleList locales = LocaleList.getDefault();
        if (appLocale < 0 || appLocale >= locales.size()) {
            return context;
        }
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locales.get(appLocale));
        return context.createConfigurationContext(config);
    }
}
