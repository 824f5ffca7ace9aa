/*
 * A non-retryable network check named SocketTest. It judges reachability by opening a socket to
 * the given ip and returns the SocketUtils result unchanged.
 */
package com.lanrato.riversdk.socket;

import com.lanrato.riversdk.network.NetworkCheck;
import com.lanrato.riversdk.net.SocketUtils;

public class SocketTestCheck extends NetworkCheck {

    private static final String NAME = "SocketTest";
    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isRetryable() {
        return false;
    }

    @Override
    public int checkSocket(String host, String ip) {
        // 连接 ip 的 80 端口，超时 1000 毫秒
        return SocketUtils.testConnect(ip, 80, 1000);
    }
}
