package com.calsavo.statistics.bean;

/**
 * Preference keys, and the values kept while the process runs.
 */
public class TempData {
    public static final String K_UUID = "k_uuid";
    public static final String K_GAMENAME = "k_gamename";
    public static final String K_GAMEKEY = "k_gamekey";
    public static final String K_NETREPORTTYPE = "k_netreporttype";

    public static String gameName;
    public static String gameKey;
    /**
     * The statistics server's address, such as "http://127.0.0.1:8089/event"; the game sets it
     * before init.
     */
    public static String serverUrl;
}
