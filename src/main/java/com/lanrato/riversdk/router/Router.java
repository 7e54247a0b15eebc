package com.lanrato.riversdk.router;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.route.Route;
import com.lanrato.riversdk.route.RouteInfo;
import com.lanrato.riversdk.router.template.IRouteInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds routes in the route tables of router/routes. The table of path "/a/b" is the class
 * RiverRouter$$Serivces$a$b there; it is loaded the first time the path is asked for. A path with
 * no table in the app (its module is not built in) has no route.
 */
public class Router {
    private static final String TAG = "Router";
    public static final String TABLE_PREFIX = "com.lanrato.riversdk.router.routes.RiverRouter$$Serivces";
    private static final Router INSTANCE = new Router();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();

    public static Router getInstance() {
        return INSTANCE;
    }

    public static String tableClassName(String path) {
        return TABLE_PREFIX + path.replace('/', '$');
    }

    /**
     * The route of a path, or null when no table serves it.
     */
    public Route getRoute(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        Route route = routes.get(path);
        if (route != null) {
            return route;
        }
        try {
            IRouteInfo table = (IRouteInfo) Class.forName(tableClassName(path)).getDeclaredConstructor().newInstance();
            RouteInfo info = table.getRouteInto();
            if (info == null || !path.equals(info.getPath())) {
                return null;
            }
            route = new Route(info);
            routes.put(path, route);
            LogHelper.d(TAG, "loaded route " + path + " -> " + info.getDestination().getName());
            return route;
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            LogHelper.d(TAG, "no route table for " + path);
            return null;
        } catch (Exception e) {
            LogHelper.e(TAG, "route table for " + path + " failed", e);
            return null;
        }
    }

    public boolean isLoaded(String path) {
        return routes.containsKey(path);
    }

    public void clear() {
        routes.clear();
    }
}
