package com.lanrato.riversdk.component.core.model;

/**
 * 平台信息
 */
public class PlatformInfo {

    /**
     * The store that a purchase comes from.
     */
    public enum Platform {
        GOOGLEPLAY, ONESTORE, DMM
    }
}
