package com.lanrato.riversdk.core.login.model;

/**
 * An account saved on the device: its login name and password.
 */
public class UserInfo {
    private final String username;
    private final String pwd;

    public UserInfo(String username, String pwd) {
        this.username = username;
        this.pwd = pwd;
    }

    public String getUsername() {
        return username;
    }

    public String getPwd() {
        return pwd;
    }
}
