package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.Intent;

public class PackageUtil {

    /**
     * True when the activity is the one that the package's launcher intent starts.
     */
    public static boolean isLaunchActivity(Activity activity) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        return launch != null && launch.getComponent() != null
                && launch.getComponent().getClassName().equals(activity.getClass().getName());
    }
}
