package com.lanrato.riversdk.router.annotation.model;

/**
 * Kinds of route target.
 */
public enum RouteType {
    ACTIVITY, SERVICE, CUSTOM_SERVICE, UNKNOWN
}
