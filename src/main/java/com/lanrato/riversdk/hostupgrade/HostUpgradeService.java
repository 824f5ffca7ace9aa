/*
 * Contract for one host upgrade channel, typed by the upgrade-info class T; HostUpgradeManager
 * uses T to pick the service for a given request.
 */
package com.lanrato.riversdk.hostupgrade;

import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public interface HostUpgradeService<T> {
    /**
     * 根据升级类的子类来区分是那边的升级渠道
     *
     * @param secretKey 密钥
     * @return 新的域名 list
     */
    List<HostInfo> upgrade(T upgradeInfo, String secretKey);

    /**
     * 判断当前的service是否是可用
     *
     * @return bool
     */
    boolean isAvailable();

    /**
     * 获取当前升级实例的名字
     *
     * @return String
     */
    String getName();

    /**
     * SOURCE retention means the annotation is discarded at compile time, while its int constants
     * remain usable as ordinary values.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface UpgradeCodes {
        int codeOne = 1;
        int codeTwo = 2;
    }
}
