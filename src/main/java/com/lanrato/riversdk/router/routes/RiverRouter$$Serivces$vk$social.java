/*
 * Returns route metadata that registers VkSocialHandler as a CUSTOM_SERVICE at "/vk/social" in
 * group "vk", with null as the last argument; the group matches the path's first segment.
 */
package com.lanrato.riversdk.router.routes;

import com.lanrato.riversdk.route.RouteMeta;
import com.lanrato.riversdk.functions.vk.handler.VkSocialHandler;
import com.lanrato.riversdk.router.annotation.model.RouteType;
import com.lanrato.riversdk.router.template.IRouteInfo;

public class RiverRouter$$Serivces$vk$social implements IRouteInfo {
    @Override
    public RouteMeta getRouteInto() {
        return RouteMeta.build(RouteType.CUSTOM_SERVICE, VkSocialHandler.class, "/vk/social", "vk", null);
    }
}
