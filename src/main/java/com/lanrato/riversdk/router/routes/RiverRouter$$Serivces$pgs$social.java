/*
 * Returns route metadata that registers PGSSocialHandler as a CUSTOM_SERVICE at "/pgs/social" in
 * group "pgs", with null as the last argument; the group matches the path's first segment.
 */
package com.lanrato.riversdk.router.routes;

import com.lanrato.riversdk.route.RouteMeta;
import com.lanrato.riversdk.functions.pgs.PGSSocialHandler;
import com.lanrato.riversdk.router.annotation.model.RouteType;
import com.lanrato.riversdk.router.template.IRouteInfo;

public class RiverRouter$$Serivces$pgs$social implements IRouteInfo {
    @Override
    public RouteMeta getRouteInto() {
        return RouteMeta.build(RouteType.CUSTOM_SERVICE, PGSSocialHandler.class, "/pgs/social", "pgs", null);
    }
}
