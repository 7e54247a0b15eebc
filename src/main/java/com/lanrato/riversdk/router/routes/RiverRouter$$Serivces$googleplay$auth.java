/*
 * Registers GooglePlayAuthHandler as a CUSTOM_SERVICE route at path "/googleplay/auth" under
 * "googleplay", with null as the last RouteInfo.build argument.
 */
package com.lanrato.riversdk.router.routes;

import com.lanrato.riversdk.route.RouteInfo;
import com.lanrato.riversdk.functions.googleplay.handler.GooglePlayAuthHandler;
import com.lanrato.riversdk.router.annotation.model.RouteType;
import com.lanrato.riversdk.router.template.IRouteInfo;

public class RiverRouter$$Serivces$googleplay$auth implements IRouteInfo {
    @Override
    public RouteInfo getRouteInto() {
        return RouteInfo.build(RouteType.CUSTOM_SERVICE, GooglePlayAuthHandler.class, "/googleplay/auth", "googleplay", null);
    }
}
