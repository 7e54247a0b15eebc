/*
 * Registers PurchaseAnalyzeHandlerImpl as a CUSTOM_SERVICE route at path "/analyze/purchase" under
 * "core", with null as the last RouteInfo.build argument.
 */
package com.lanrato.riversdk.router.routes;

import com.lanrato.riversdk.route.RouteInfo;
import com.lanrato.riversdk.core.purchase.dao.PurchaseAnalyzeHandlerImpl;
import com.lanrato.riversdk.router.annotation.model.RouteType;
import com.lanrato.riversdk.router.template.IRouteInfo;

public class RiverRouter$$Serivces$analyze$purchase implements IRouteInfo {
    @Override
    public RouteInfo getRouteInto() {
        return RouteInfo.build(RouteType.CUSTOM_SERVICE, PurchaseAnalyzeHandlerImpl.class, "/analyze/purchase", "core", null);
    }
}
