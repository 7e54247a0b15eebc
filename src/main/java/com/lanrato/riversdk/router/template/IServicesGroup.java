package com.lanrato.riversdk.router.template;

import com.lanrato.riversdk.route.RouteInfo;

import java.util.Map;

/**
 * Group加载器
 * 它将一个group下的所有RouteInfo维护到Map中
 *
 */
@Deprecated
public interface IServicesGroup {
    /**
     * 获取全部的路由信息
     *
     * @param routes 所有的路由RouteInfo都维护到这个Map中
     */
    void loadInto(Map<String, RouteInfo> routes);

}
