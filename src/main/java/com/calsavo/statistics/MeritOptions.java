package com.calsavo.statistics;

/**
 * What a game passes to MeritAction.init.
 */
public class MeritOptions {
    // 设备或用户的唯一标识
    public String uuid;
    // 游戏代号
    public String gameCode;
    // 游戏密钥，用于上报签名
    public String gameKey;
    public int reportType;
    public String gameVersion;
}
