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
    public static final String FACEBOOK_APP_ID = "";
    public static final String ONESTORE_APPID = "";
    /** The app's Google Play licence key (Base64 X.509 RSA public key): purchases are checked with it. */
    public static final String GOOGLE_API_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnbAsKnxP/UIzLNRvWzC2JXmbDL/N3Yu1Bv59LzaMYfbMeCkKNlPf2fF9vqSt5k7ON35auQNmc/v0wOpvWfeC13Jzzgd/I1j8AQWzpdR61H4LZ8iiqwdmPTMe420tKTW40nnj7/c3T3TZp+zLhn9RL2xyBTgzxlHhHtBWPiz/dXEc7OEgY9xQeoO12mFAGd1mnn6W1StULm5VwUxQijpzSytHxbgiD6adIRB83NoLhuX/zDwD2qaZU027ZscZKOvJF1NrO2hXOd4+DxaBMu6LsdxNort5UqgGvQoUwJfdtXTOG3aPkpy8m9VQrAc6SfdhtrJcFAl3cSt59mAYSWMhFQIDAQAB";
}
