package com.lanrato.riversdk.router.template;

import com.lanrato.riversdk.route.RouteInfo;

/**
 * 提供单个路由信息
 */
public interface IRouteInfo {
    //将一个IRouteInfo中独立的routeInfo返回出去
    RouteInfo getRouteInto();
}
