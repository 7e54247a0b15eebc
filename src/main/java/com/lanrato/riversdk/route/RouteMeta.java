package com.lanrato.riversdk.route;

import com.lanrato.riversdk.router.annotation.model.RouteType;

/**
 * A route of the newer route tables; the same data as RouteInfo.
 */
public class RouteMeta extends RouteInfo {

    protected RouteMeta(RouteType type, Class<?> destination, String path, String group, Object extra) {
        super(type, destination, path, group, extra);
    }

    public static RouteMeta build(RouteType type, Class<?> destination, String path, String group, Object extra) {
        return new RouteMeta(type, destination, path, group, extra);
    }
}
