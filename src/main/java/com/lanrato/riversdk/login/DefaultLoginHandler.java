package com.lanrato.riversdk.login;

import com.lanrato.riversdk.ui.LoginHandler;

/**
 * The login handler of the default UI strategy.
 */
public class DefaultLoginHandler implements LoginHandler {
}
