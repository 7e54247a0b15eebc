/*
 * Defines integer error codes as interface constants, implicitly public static final; values span
 * unrelated positive and negative ranges, so compare against constants, not by sign.
 */
package com.lanrato.riversdk.constants;

public interface ErrorCodes {
    int USER_CANCEL = 3;
    int NETWORK_ERROR = 6;
    int SERVER_ERROR = 7;
    int LOGIN_FAILED = -1002;
    int BIND_FAILED = -1003;
    int ERROR_10004 = 10004;
    int SDK_DEFAULT_ERROR = 120001;
    int NOT_INITIALIZED = 120002;
    int GUEST_UPGRADE = 120010;
    int GAME_CUSTOM_ERROR = 121000;
    int TIMESTAMP_EXPIRED = -400006;
    int PASSWORD_CHANGE_UNSUPPORTED = -100107;
    int WRONG_ACCOUNT_OR_PASSWORD = -100005;
    int ERROR_MINUS_100007 = -100007;
}
