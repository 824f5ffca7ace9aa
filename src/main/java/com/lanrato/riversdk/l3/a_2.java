package com.lanrato.riversdk.l3;

import android.text.TextUtils;

import com.lanrato.riversdk.api.SdkApplication;
import com.lanrato.riversdk.platform.PlatformRegistry;

/**
 * Looks up the platform hook for a PTCODE.
 */
public class a_2 {

    /**
     * Null when ptCode is null or empty; otherwise the platform's SdkApplication, and a missing
     * platform module throws from PlatformRegistry.
     */
    public static SdkApplication b(String ptCode) {
        if (TextUtils.isEmpty(ptCode)) {
            return null;
        }
        return PlatformRegistry.createApplication(ptCode);
    }
}
