/*
 * Builds one PackageBean per process from the first context given; package_name and version_name
 * are fixed then, while game_version stays null until other code assigns it.
 */
package com.calsavo.statistics.bean.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's details, sent with every event. game_version is the game's own, set by init.
 */
public class PackageBean {

    private static volatile PackageBean instance;

    public String package_name;
    public String version_name;
    public String game_version;

    private PackageBean(Context context) {
        package_name = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(package_name, 0);
            version_name = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Empty text, not null, when the package lookup fails.
            version_name = "";
        }
    }

    public static PackageBean getInstance(Context context) {
        if (instance == null) {
            synchronized (PackageBean.class) {
                if (instance == null) {
                    // Later calls with any other context return this first instance.
                    instance = new PackageBean(context);
                }
            }
        }
        return instance;
    }
}
