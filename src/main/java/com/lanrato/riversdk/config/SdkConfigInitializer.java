/*
 * Loads SDK settings from the app's string resources into a DataMap. Each resource name comes from
 * the constant values of SdkConfigKeys, read by reflection. A resource that is missing or empty is
 * skipped, so the DataMap keeps whatever it already held for that key.
 */
package com.lanrato.riversdk.config;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.reflection.ConstantFieldReader;

import java.util.Map;

/**
 * SDK参数初始化类
 */
public class SdkConfigInitializer {

    /**
     * Synchronized on the class, so two concurrent calls cannot interleave their writes into the
     * DataMap.
     */
    public static synchronized void initConfig(DataMap dataMap) {
        LogHelper.d("SDKParamsIniter", "initSDKConfig");
        ContextWrapper appContext = RiverSDKApplicationProxy.getApplication();
        // Falls back to the current activity when no application is available yet. If both are
        // null, every lookup throws inside getResourceString and returns "", so nothing is
        // written.
        if (appContext == null) {
            appContext = RiverSDKApplicationProxy.getCurrentActivity();
        }
        // The map's values are the resource names that are looked up and also used as DataMap
        // keys; the map's keys appear only in the log line.
        Map<String,String> configKeyMap = ConstantFieldReader.readStringFields(SdkConfigKeys.class.getName());
        for(String key : configKeyMap.keySet()){
            String configKey = configKeyMap.get(key);
            String str = getResourceString(appContext, configKey);
            // Guards against both null and "", so an empty resource never overwrites a value
            // already in the map.
            if(!TextUtils.isEmpty(str)){
                LogHelper.i("SDKConfig", key + "=" + str);
                dataMap.putData(configKey, str);
            }
        }
    }

    /**
     * Any exception, such as an unknown resource name or a null context, becomes "", which
     * initConfig treats as absent.
     */
    private static String getResourceString(Context context, String key) {
        try {
            int value = ResourceUtils.getStringId(context, key);
            return context.getString(value);
        } catch (Exception e) {
            return "";
        }
    }
}
