/*
 * Checks that SocketTestCheck.checkSocket reaches a listener on loopback port 80 and returns -1
 * once that listener is closed.
 */
package com.lanrato.riversdk.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

public class SocketTestCheckTest {

    @Test
    public void connectsToPort80AndFailsWhenItIsClosed() throws Exception {
        SocketTestCheck check = new SocketTestCheck();
        // Binding port 80 usually needs elevated rights, and try-with-resources closes the server
        // before the second call, so that call finds no listener.
        try (ServerSocket server = new ServerSocket()) {
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80));
            assertTrue(check.checkSocket("localhost", "127.0.0.1") >= 0);
        }
        assertEquals(-1, check.checkSocket("localhost", "127.0.0.1"));
    }
}
