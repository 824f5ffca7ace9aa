package com.lanrato.riversdk.config;

/**
 * 平台信息
 */
public class LoginPlatform {
    // facebook 登录的 platform_type
    public static final String facebook = "fb";

    // twitter 登录的 platform_type
    public static final String twitter = "tw";

    // google 登录的 platform_type
    public static final String google = "google";

    // google game 登录的 platform_type
    public static final String googleGame = "google_game";

    // huawei 登录的 platform_type
    public static final String huawei = "huawei";

    // mac 登录的 platform_type
    public static final String macLogin = "mac";

    // migrate 登录的 platform_type
    public static final String migrateCode = "migrate_code";

    // naver 登录的 platform_type
    public static final String naver = "naver";

    // line 登录的 platform_type
    public static final String line = "line";

    // dmm 登录的 platform_type
    public static final String dmm = "dmm";

    // vk 登录的 platform_type
    public static final String vk = "vk";

    // token 自动登录
    public static final String token = "token";

    /**
     * Like token, this names a way of logging in rather than a third-party platform.
     */
    public static final String autoLogin = "auto_login";
}
