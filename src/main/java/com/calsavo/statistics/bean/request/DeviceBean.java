/*
 * Builds one DeviceBean per process on first request; its fields copy the Build values at
 * construction.
 */
package com.calsavo.statistics.bean.request;

import android.content.Context;
import android.os.Build;

/**
 * The device's details, sent with every event.
 */
public class DeviceBean {

    private static volatile DeviceBean instance;

    public final String brand = Build.BRAND;
    public final String model = Build.MODEL;
    public final String os_version = Build.VERSION.RELEASE;
    public final int sdk_int = Build.VERSION.SDK_INT;

    public static DeviceBean getInstance(Context context) {
        // Double-checked locking with the volatile field: only the first racing callers take the
        // lock, and just one of them creates the instance.
        if (instance == null) {
            synchronized (DeviceBean.class) {
                if (instance == null) {
                    instance = new DeviceBean();
                }
            }
        }
        return instance;
    }
}
