/*
 * Holds preference key names and two shared volatile strings for the game name and key.
 */
package com.calsavo.statistics.bean;

public class TempData {
    /**
     * BaseRequestBean uses this as the preferences key for the stored user id.
     */
    public static String K_UUID = "record_uuid";
    public static String K_NETREPORTTYPE = "record_reporttype";
    public static String kEYU_REALMAC = "record_mac";
    public static String kEYU_REALANDROIDID = "record_androidid";
    public static String K_DeviceId = "record_devices_id";
    public static String K_REAL_GPID = "record_real_gpid";
    public static String K_GAMESDK_VERSION = "record_gamesdk_version";
    public static String K_OAID = "oaid";
    public static String K_GAMENAME = "game_name";
    public static String K_GAMEVERSION = "game_version";
    public static String K_GAMEKEY = "game_key";
    /**
     * Volatile so a write on one thread is seen by readers on others; both start null.
     */
    public static volatile String gameName ;
    public static volatile String gameKey;

}
