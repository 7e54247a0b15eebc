/*
 * Registers TwitterAuthHandlder as a CUSTOM_SERVICE route at path "/twitter/auth" under "twitter",
 * with null as the last RouteInfo.build argument.
 */
package com.lanrato.riversdk.router.routes;

import com.lanrato.riversdk.route.RouteInfo;
import com.lanrato.riversdk.functions.twitter.handler.TwitterAuthHandlder;
import com.lanrato.riversdk.router.annotation.model.RouteType;
import com.lanrato.riversdk.router.template.IRouteInfo;

public class RiverRouter$$Serivces$twitter$auth implements IRouteInfo {
    @Override
    public RouteInfo getRouteInto() {
        return RouteInfo.build(RouteType.CUSTOM_SERVICE, TwitterAuthHandlder.class, "/twitter/auth", "twitter", null);
    }
}
