/*
 * Registers FacebookAuthHandler as a CUSTOM_SERVICE route at path "/facebook/auth" under
 * "facebook", with null as the last RouteInfo.build argument.
 */
package com.lanrato.riversdk.router.routes;

import com.lanrato.riversdk.route.RouteInfo;
import com.lanrato.riversdk.functions.facebook.handler.FacebookAuthHandler;
import com.lanrato.riversdk.router.annotation.model.RouteType;
import com.lanrato.riversdk.router.template.IRouteInfo;

public class RiverRouter$$Serivces$facebook$auth implements IRouteInfo {
    @Override
    public RouteInfo getRouteInto() {
        return RouteInfo.build(RouteType.CUSTOM_SERVICE, FacebookAuthHandler.class, "/facebook/auth", "facebook", null);
    }
}
