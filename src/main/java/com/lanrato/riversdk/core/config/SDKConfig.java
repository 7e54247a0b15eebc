package com.lanrato.riversdk.core.config;

/**
 * The game's SDK configuration as shipped with the app: the ids and keys the River servers gave
 * this game. Loaded by name ("com.lanrato.riversdk.core.config.SDKConfig") into the configuration
 * map, each field under its own name.
 */
public class SDKConfig {
    public static final String PRODUCTID = "1001";
    public static final String GAMECODE = "alvelor";
    public static final String PTCODE = "global";
    public static final String SECRETKEY = "alvelor-secret";
    public static final String PASSPORTKEY = "alvelor-passport";
    public static final String RSA_SECRETKEY = "";
    public static final String LANGUAGE = "2";
    public static final String USER_MODE = "0";
    public static final String PURCHASE_MODE = "0";
    public static final String FACEBOOK_APP_ID = "707170002";
    public static final String VK_APP_ID = "707170003";
    public static final String ONESTORE_APPID = "";
}
