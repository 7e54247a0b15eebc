package com.lanrato.riversdk.ui;

/**
 * What a UI strategy hands out to handle logins; no caller asks it for anything yet.
 */
public interface LoginHandler {
}
