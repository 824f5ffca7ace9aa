package com.lanrato.riversdk.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketUtils {

    /**
     * Opens a TCP connection to ip:port and closes it again.
     *
     * @return the milliseconds that the connect took, or -1 when it fails or times out
     */
    public static int testConnect(String ip, int port, int timeoutMs) {
        long start = System.currentTimeMillis();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, port), timeoutMs);
            return (int) (System.currentTimeMillis() - start);
        } catch (IOException | IllegalArgumentException e) {
            return -1;
        }
    }
}
