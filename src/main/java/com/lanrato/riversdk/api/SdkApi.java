package com.lanrato.riversdk.api;

/**
 * The API that a platform module offers. PlatformRegistry creates it by class name.
 */
public interface SdkApi {
}
