package com.lanrato.riversdk.network;

/**
 * One network probe: its name, whether a failure may be retried, and the socket check itself.
 */
public abstract class NetworkCheck {

    public abstract String getName();

    public abstract boolean isRetryable();

    /**
     * @return the milliseconds that the check took, or -1 when it failed
     */
    public abstract int checkSocket(String host, String ip);
}
