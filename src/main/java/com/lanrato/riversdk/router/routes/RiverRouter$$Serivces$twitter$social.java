/*
 * Registers TwitterSocialHandler as a CUSTOM_SERVICE route at path "/twitter/social" under
 * "twitter", with null as the last RouteInfo.build argument.
 */
package com.lanrato.riversdk.router.routes;

import com.lanrato.riversdk.route.RouteInfo;
import com.lanrato.riversdk.functions.twitter.handler.TwitterSocialHandler;
import com.lanrato.riversdk.router.annotation.model.RouteType;
import com.lanrato.riversdk.router.template.IRouteInfo;

public class RiverRouter$$Serivces$twitter$social implements IRouteInfo {
    @Override
    public RouteInfo getRouteInto() {
        return RouteInfo.build(RouteType.CUSTOM_SERVICE, TwitterSocialHandler.class, "/twitter/social", "twitter", null);
    }
}
