package com.lanrato.riversdk.awardshare;

import com.lanrato.riversdk.core.share.SocialType;

import java.util.EnumSet;
import java.util.Set;

/**
 * Which apps a share with an award may go to.
 */
public class AwardShareConfig {
    private final Set<SocialType> supported = EnumSet.noneOf(SocialType.class);

    public AwardShareConfig support(SocialType type) {
        supported.add(type);
        return this;
    }

    public boolean isSupported(SocialType type) {
        return type != null && supported.contains(type);
    }
}
