/*
 * Returns route metadata that registers PGSAuthHandler as a CUSTOM_SERVICE at "/pgs/auth" in group
 * "pgs", with null as the last argument; the group matches the path's first segment.
 */
package com.lanrato.riversdk.router.routes;

import com.lanrato.riversdk.route.RouteMeta;
import com.lanrato.riversdk.functions.pgs.PGSAuthHandler;
import com.lanrato.riversdk.router.annotation.model.RouteType;
import com.lanrato.riversdk.router.template.IRouteInfo;

public class RiverRouter$$Serivces$pgs$auth implements IRouteInfo {
    @Override
    public RouteMeta getRouteInto() {
        return RouteMeta.build(RouteType.CUSTOM_SERVICE, PGSAuthHandler.class, "/pgs/auth", "pgs", null);
    }
}
