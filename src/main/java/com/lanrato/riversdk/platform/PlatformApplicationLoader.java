package com.lanrato.riversdk.platform;

import android.text.TextUtils;

import com.lanrato.riversdk.api.SdkApplication;

/**
 * Looks up the platform hook for a PTCODE.
 */
public class PlatformApplicationLoader {

    /**
     * Null when ptCode is null or empty; otherwise the platform's SdkApplication, and a missing
     * platform module throws from PlatformRegistry.
     */
    public static SdkApplication load(String ptCode) {
        if (TextUtils.isEmpty(ptCode)) {
            return null;
        }
        return PlatformRegistry.createApplication(ptCode);
    }
}
