/*
 * Holds one route-table entry, fixed at creation: every field is final and has only a getter.
 */
package com.lanrato.riversdk.route;

import com.lanrato.riversdk.router.annotation.model.RouteType;

/**
 * One route of a route table: its type, target class, path, group and extra data.
 */
public class RouteInfo {
    private final RouteType type;
    private final Class<?> destination;
    private final String path;
    private final String group;
    private final Object extra;

    protected RouteInfo(RouteType type, Class<?> destination, String path, String group, Object extra) {
        this.type = type;
        this.destination = destination;
        this.path = path;
        this.group = group;
        this.extra = extra;
    }

    /**
     * The way outside code makes an entry, since the constructor is protected so that RouteMeta
     * can extend it.
     */
    public static RouteInfo build(RouteType type, Class<?> destination, String path, String group, Object extra) {
        return new RouteInfo(type, destination, path, group, extra);
    }

    public RouteType getType() {
        return type;
    }

    /**
     * Route.getTarget builds its instance from this class through its no-argument constructor.
     */
    public Class<?> getDestination() {
        return destination;
    }

    /**
     * Router.getRoute keeps a loaded entry only when this path equals the path it was asked for.
     */
    public String getPath() {
        return path;
    }

    public String getGroup() {
        return group;
    }

    public Object getExtra() {
        return extra;
    }
}
