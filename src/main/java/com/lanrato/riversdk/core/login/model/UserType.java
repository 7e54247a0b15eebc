package com.lanrato.riversdk.core.login.model;

import com.lanrato.riversdk.component.core.model.PlatformInfo;

/**
 * The kinds of account a user signs in with, each with its index and, for third-party accounts,
 * its platform.
 */
public enum UserType {
    NULL_TYPE(0, null),
    NORMAL_TYPE(1, null),
    EMAIL_TYPE(2, null),
    PHONE_TYPE(3, null),
    HUAWEI_TYPE(4, PlatformInfo.Platform.HUAWEI),
    FACEBOOK_TYPE(5, PlatformInfo.Platform.FACEBOOK),
    GOOGLE_TYPE(6, PlatformInfo.Platform.GOOGLEPLAY),
    NAVER_TYPE(7, PlatformInfo.Platform.NAVER),
    TWITTER_TYPE(8, PlatformInfo.Platform.TWITTER),
    LINE_TYPE(9, PlatformInfo.Platform.LINE),
    ANYNOMOUS_TYPE(10, null),
    VK_TYPE(11, PlatformInfo.Platform.VK),
    MIGRATE_CODE(12, null);

    private final int index;
    private final PlatformInfo.Platform platform;

    UserType(int index, PlatformInfo.Platform platform) {
        this.index = index;
        this.platform = platform;
    }

    public int getIndex() {
        return index;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    /**
     * The type named by its name ("FACEBOOK_TYPE") or by its index ("5"); null for null or an
     * unknown value.
     */
    public static UserType toUserType(String value) {
        if (value == null) {
            return null;
        }
        for (UserType type : values()) {
            if (type.name().equalsIgnoreCase(value) || String.valueOf(type.index).equals(value)) {
                return type;
            }
        }
        return null;
    }
}
