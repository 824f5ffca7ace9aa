/*
 * Maps a platform key to the class names of that platform's SdkApi and SdkApplication
 * implementations and instantiates them by reflection on demand. The static initializer fills both
 * tables once at class load with the same eight keys, so each key resolves in both. createApi
 * wraps the instance in SdkApiWrapper, while createApplication returns the bare instance. Both
 * turn a null from ClassUtil.newInstance into a RuntimeException.
 */
package com.lanrato.riversdk.platform;

import com.lanrato.riversdk.api.SdkApi;
import com.lanrato.riversdk.api.SdkApiWrapper;
import com.lanrato.riversdk.api.SdkApplication;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.util.ClassUtil;

public class PlatformRegistry {

    /**
     * Keys are the platform ids passed to createApi and createApplication, and values are fully
     * qualified class names.
     */
    private static final DataBundle SDK_API_CLASSES = new DataBundle();
    private static final DataBundle APPLICATION_CLASSES = new DataBundle();

    static {
        // This runs at class load before any create call, so lookups never see empty tables.
        registerApiClasses();
        registerApplicationClasses();
    }

    private static void registerApiClasses() {
        DataBundle data = SDK_API_CLASSES;
        data.putStringData("gm99", "com.lanrato.riversdk.gm99.GM99SDKApi");
        data.putStringData("jp37", "com.lanrato.riversdk.jp37.JPSDKApi");
        data.putStringData("ujoy", "com.lanrato.riversdk.ujoy.UjoySDKApi");
        data.putStringData("gmthai", "com.lanrato.riversdk.gmthai.GMThaiSDKApi");
        data.putStringData("vgm", "com.lanrato.riversdk.vgm.VGMSDKApi");
        data.putStringData("37games", "com.lanrato.riversdk.games37.Games37SDKApi");
        data.putStringData("kr37", "com.lanrato.riversdk.kr37.KoreaSDKApi");
        data.putStringData("global", "com.lanrato.riversdk.global.GlobalSDKApi");
    }

    private static void registerApplicationClasses() {
        DataBundle data = APPLICATION_CLASSES;
        data.putStringData("gm99", "com.lanrato.riversdk.gm99.GM99Application");
        data.putStringData("jp37", "com.lanrato.riversdk.jp37.JPApplication");
        data.putStringData("ujoy", "com.lanrato.riversdk.ujoy.UjoyApplication");
        data.putStringData("gmthai", "com.lanrato.riversdk.gmthai.GMThaiSDKApplication");
        data.putStringData("vgm", "com.lanrato.riversdk.vgm.VGMApplication");
        data.putStringData("37games", "com.lanrato.riversdk.games37.Games37Application");
        data.putStringData("kr37", "com.lanrato.riversdk.kr37.KoreaSDKApplication");
        data.putStringData("global", "com.lanrato.riversdk.global.GlobalSDKApplication");
    }

    public static SdkApi createApi(String platform) {

        String apiClassName = SDK_API_CLASSES.getStringData(platform);
        Object obj = ClassUtil.newInstance(apiClassName);

        // A null from instantiation becomes a RuntimeException naming both class and platform, so
        // callers never receive null.
        if (obj == null) {
            throw new RuntimeException(apiClassName + " RiverSDK:Create " + platform
                    + " RiverSDKBaseApi Object Failed");
        }

        // A loaded class that does not implement SdkApi fails here with ClassCastException.
        SdkApi api = (SdkApi) obj;
        // Callers get the wrapper, not the platform object itself.
        return new SdkApiWrapper(api);
    }

    public static SdkApplication createApplication(String platform) {

        String applicationClassName = APPLICATION_CLASSES.getStringData(platform);
        Object obj = ClassUtil.newInstance(applicationClassName);

        if (obj == null) {
            throw new RuntimeException(applicationClassName + " RiverSDK:Create " + platform
                    + " Application Object Failed");
        }
        // A class that does not implement SdkApplication fails here with ClassCastException.
        return (SdkApplication) obj;
    }

}
