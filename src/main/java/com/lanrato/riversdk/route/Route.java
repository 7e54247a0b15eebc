package com.lanrato.riversdk.route;

/**
 * A loaded route: its table entry and its target, made once from the target class.
 */
public class Route {
    private final RouteInfo info;
    private Object target;

    public Route(RouteInfo info) {
        this.info = info;
    }

    public RouteInfo getInfo() {
        return info;
    }

    /**
     * The target instance (made with the class's no-argument constructor on first use), or null
     * when it can't be made.
     */
    public synchronized Object getTarget() {
        if (target == null) {
            try {
                target = info.getDestination().getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                return null;
            }
        }
        return target;
    }
}
