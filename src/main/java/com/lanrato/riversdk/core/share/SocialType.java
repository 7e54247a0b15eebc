package com.lanrato.riversdk.core.share;

/**
 * The apps content can be shared to.
 */
public enum SocialType {
    FACEBOOK_TYPE, MESSENGER_TYPE, TWITTER_TYPE, LINE_TYPE, NAVER_TYPE, VK_TYPE, KAKAO_TYPE, SYSTEM_TYPE
}
