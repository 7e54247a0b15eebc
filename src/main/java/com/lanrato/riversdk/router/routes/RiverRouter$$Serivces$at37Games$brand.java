/*
 * Returns route metadata that registers Games37BrandAdapter as a CUSTOM_SERVICE at
 * "/at37Games/brand" in group "at37Games", with null as the last argument; the group matches the
 * path's first segment.
 */
package com.lanrato.riversdk.router.routes;

import com.lanrato.riversdk.route.RouteMeta;
import com.lanrato.riversdk.global.resource.Games37BrandAdapter;
import com.lanrato.riversdk.router.annotation.model.RouteType;
import com.lanrato.riversdk.router.template.IRouteInfo;

public class RiverRouter$$Serivces$at37Games$brand implements IRouteInfo {
    @Override
    public RouteMeta getRouteInto() {
        return RouteMeta.build(RouteType.CUSTOM_SERVICE, Games37BrandAdapter.class, "/at37Games/brand", "at37Games", null);
    }
}
