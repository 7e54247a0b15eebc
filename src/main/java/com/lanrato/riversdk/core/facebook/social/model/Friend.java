/*
 * Carries one friend's token, name, picture and Facebook id, each set separately; nothing in the
 * class reads the values back or checks them.
 */
package com.lanrato.riversdk.core.facebook.social.model;

/**
 * A Facebook friend as the game receives it.
 */
public class Friend {
    private String token;
    private String name;
    private String picture;
    private String fbId;

    public void setToken(String token) {
        this.token = token;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }
}
