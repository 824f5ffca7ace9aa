package com.lanrato.riversdk.api;

/**
 * Holds the platform's SdkApi; PlatformRegistry hands this out in its place.
 */
public class SdkApiWrapper implements SdkApi {

    private final SdkApi api;

    public SdkApiWrapper(SdkApi api) {
        this.api = api;
    }
}
