/*
 * Returns route metadata that registers Games37PrivacyDialogProvider as a CUSTOM_SERVICE at
 * "/at37Games/privacyDialog" in group "at37Games", with null as the last argument; the group
 * matches the path's first segment.
 */
package com.lanrato.riversdk.router.routes;

import com.lanrato.riversdk.route.RouteMeta;
import com.lanrato.riversdk.global.resource.Games37PrivacyDialogProvider;
import com.lanrato.riversdk.router.annotation.model.RouteType;
import com.lanrato.riversdk.router.template.IRouteInfo;

public class RiverRouter$$Serivces$at37Games$privacyDialog implements IRouteInfo {
    @Override
    public RouteMeta getRouteInto() {
        return RouteMeta.build(RouteType.CUSTOM_SERVICE, Games37PrivacyDialogProvider.class, "/at37Games/privacyDialog", "at37Games", null);
    }
}
