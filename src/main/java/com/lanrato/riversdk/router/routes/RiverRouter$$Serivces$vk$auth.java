/*
 * Returns route metadata that registers VkAuthHandler as a CUSTOM_SERVICE at "/vk/auth" in group
 * "vk", with null as the last argument; the group matches the path's first segment.
 */
package com.lanrato.riversdk.router.routes;

import com.lanrato.riversdk.route.RouteMeta;
import com.lanrato.riversdk.functions.vk.handler.VkAuthHandler;
import com.lanrato.riversdk.router.annotation.model.RouteType;
import com.lanrato.riversdk.router.template.IRouteInfo;

public class RiverRouter$$Serivces$vk$auth implements IRouteInfo {
    @Override
    public RouteMeta getRouteInto() {
        return RouteMeta.build(RouteType.CUSTOM_SERVICE, VkAuthHandler.class, "/vk/auth", "vk", null);
    }
}
