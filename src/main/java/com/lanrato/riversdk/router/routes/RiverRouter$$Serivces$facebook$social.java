/*
 * Registers FacebookSocialHandler as a CUSTOM_SERVICE route at path "/facebook/social" under
 * "facebook", with null as the last RouteInfo.build argument.
 */
package com.lanrato.riversdk.router.routes;

import com.lanrato.riversdk.route.RouteInfo;
import com.lanrato.riversdk.functions.facebook.handler.FacebookSocialHandler;
import com.lanrato.riversdk.router.annotation.model.RouteType;
import com.lanrato.riversdk.router.template.IRouteInfo;

public class RiverRouter$$Serivces$facebook$social implements IRouteInfo {
    @Override
    public RouteInfo getRouteInto() {
        return RouteInfo.build(RouteType.CUSTOM_SERVICE, FacebookSocialHandler.class, "/facebook/social", "facebook", null);
    }
}
