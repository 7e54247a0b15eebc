/*
 * Maps each platform to a Router path for each kind of component (auth, social, purchase, review),
 * then resolves and caches the handler object registered at that path. The static selectors pick
 * one set of shared maps by ComponentType. ConfigHelper binds one such set and reports whether a
 * platform has usable configuration and a resolvable handler. The path tables are filled once when
 * the class loads. The handler maps start empty and grow only when getHandler finds a route
 * target, and every instance and helper of the same kind shares them.
 */
package com.lanrato.riversdk.registry;

import com.lanrato.riversdk.router.Router;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.route.Route;
import com.lanrato.riversdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class BaseComponent {
    private static final String TAG = "RiverComponentHandler";

    /**
     * Handler caches, one per component kind, keyed by platform; entries are added only by
     * getHandler after a successful Router lookup.
     */
    protected static final Map<PlatformInfo.Platform, ComponentHandler> AUTH_HANDLER_MAP = new HashMap<PlatformInfo.Platform, ComponentHandler>();
    /**
     * Route path tables, filled only in the static block; a platform with no entry here can never
     * obtain a handler of that kind.
     */
    protected static final Map<PlatformInfo.Platform, String> AUTH_ROUTE_PATH_MAP = new HashMap<PlatformInfo.Platform, String>();

    protected static final Map<PlatformInfo.Platform, ComponentHandler> SOCIAL_HANDLER_MAP = new HashMap<PlatformInfo.Platform, ComponentHandler>();
    protected static final Map<PlatformInfo.Platform, String> SOCIAL_ROUTE_PATH_MAP = new HashMap<PlatformInfo.Platform, String>();

    protected static final Map<PlatformInfo.Platform, ComponentHandler> PURCHASE_HANDLER_MAP = new HashMap<PlatformInfo.Platform, ComponentHandler>();
    protected static final Map<PlatformInfo.Platform, String> PURCHASE_ROUTE_PATH_MAP = new HashMap<PlatformInfo.Platform, String>();

    protected static final Map<PlatformInfo.Platform, ComponentHandler> REVIEW_HANDLER_MAP = new HashMap<PlatformInfo.Platform, ComponentHandler>();
    protected static final Map<PlatformInfo.Platform, String> REVIEW_ROUTE_PATH_MAP = new HashMap<PlatformInfo.Platform, String>();


    /**
     * Created on the first getConfigHelper call and bound to the type passed then; later calls
     * return that same helper whatever type they pass.
     */
    protected ConfigHelper configHelper;

    static {
        // Each put links a platform to the Router path of its handler for one kind; a platform may
        // appear in several tables, e.g. FACEBOOK has both an auth and a social path.
        SOCIAL_ROUTE_PATH_MAP.put(PlatformInfo.Platform.NAVER, "/naver/social");
        AUTH_ROUTE_PATH_MAP.put(PlatformInfo.Platform.NAVER, "/naver/auth");

        PURCHASE_ROUTE_PATH_MAP.put(PlatformInfo.Platform.GOOGLEPLAY, "/googleplay/purchasev9");
        AUTH_ROUTE_PATH_MAP.put(PlatformInfo.Platform.GOOGLEPLAY, "/googleplay/auth");

        PURCHASE_ROUTE_PATH_MAP.put(PlatformInfo.Platform.ONESTORE, "/onestore/purchase");
        PURCHASE_ROUTE_PATH_MAP.put(PlatformInfo.Platform.AMAZON, "/amazon/purchase");

        AUTH_ROUTE_PATH_MAP.put(PlatformInfo.Platform.TWITTER, "/twitter/auth");
        AUTH_ROUTE_PATH_MAP.put(PlatformInfo.Platform.HUAWEI, "/huawei/auth");
        PURCHASE_ROUTE_PATH_MAP.put(PlatformInfo.Platform.HUAWEI, "/huawei/purchase");
        AUTH_ROUTE_PATH_MAP.put(PlatformInfo.Platform.FACEBOOK, "/facebook/auth");
        SOCIAL_ROUTE_PATH_MAP.put(PlatformInfo.Platform.FACEBOOK, "/facebook/social");
        SOCIAL_ROUTE_PATH_MAP.put(PlatformInfo.Platform.LINE, "/line/social");
        AUTH_ROUTE_PATH_MAP.put(PlatformInfo.Platform.LINE, "/line/auth");
        SOCIAL_ROUTE_PATH_MAP.put(PlatformInfo.Platform.KAKAO, "/kakao/social");
        SOCIAL_ROUTE_PATH_MAP.put(PlatformInfo.Platform.TWITTER, "/twitter/social");
        PURCHASE_ROUTE_PATH_MAP.put(PlatformInfo.Platform.DMM, "/dmm/purchase");
        AUTH_ROUTE_PATH_MAP.put(PlatformInfo.Platform.DMM, "/dmm/auth");
        AUTH_ROUTE_PATH_MAP.put(PlatformInfo.Platform.VK, "/vk/auth");
        SOCIAL_ROUTE_PATH_MAP.put(PlatformInfo.Platform.VK, "/vk/social");

        PURCHASE_ROUTE_PATH_MAP.put(PlatformInfo.Platform.SAMSUNG, "/samsung/purchase");

        PURCHASE_ROUTE_PATH_MAP.put(PlatformInfo.Platform.RUSTORE, "/rustore/purchase");
        REVIEW_ROUTE_PATH_MAP.put(PlatformInfo.Platform.RUSTORE, "/rustore/review");

        AUTH_ROUTE_PATH_MAP.put(PlatformInfo.Platform.GOOGLE_PLAY_GAME, "/pgs/auth");

        PURCHASE_ROUTE_PATH_MAP.put(PlatformInfo.Platform.APTOIDE, "/aptoide/purchase");

        // Putting an existing key again replaces its value; here the GOOGLE_PLAY_GAME auth path is
        // the same, so the table still holds one entry for it.
        AUTH_ROUTE_PATH_MAP.put(PlatformInfo.Platform.GOOGLE_PLAY_GAME, "/pgs/auth");
        SOCIAL_ROUTE_PATH_MAP.put(PlatformInfo.Platform.GOOGLE_PLAY_GAME, "/pgs/social");

        AUTH_ROUTE_PATH_MAP.put(PlatformInfo.Platform.GOOGLE_CREDENTIAL, "/googleplay/credential_auth");

        AUTH_ROUTE_PATH_MAP.put(PlatformInfo.Platform.SCAN_CODE, "/scancode/auth");
    }

    /**
     * Returns the shared cache itself, so entries added through the result are visible to every
     * caller; a type not listed yields null.
     */
    protected static Map<PlatformInfo.Platform, ComponentHandler> getHandlerMap(ComponentType type) {
        switch (type) {
            case SOCIAL:
                return SOCIAL_HANDLER_MAP;
            case PURCHASE:
                return PURCHASE_HANDLER_MAP;
            case AUTH:
                return AUTH_HANDLER_MAP;
            case REVIEW:
                return REVIEW_HANDLER_MAP;
            default:
                break;
        }
        return null;
    }

    /**
     * Only PURCHASE reads the separate purchase config table; every other kind, REVIEW included,
     * reads PLATFORM_CONFIG.
     */
    protected static Map<PlatformInfo.Platform, PlatformInfo.PlatformConfig> getPlatformConfig(ComponentType type) {
        switch (type) {
            case PURCHASE:
                return PlatformInfo.PURCHASE_PLATFORM_CONFIG;
            default:
                return PlatformInfo.PLATFORM_CONFIG;
        }
    }

    protected static Map<PlatformInfo.Platform, String> getRoutePathMap(ComponentType type) {
        switch (type) {
            case SOCIAL:
                return SOCIAL_ROUTE_PATH_MAP;
            case PURCHASE:
                return PURCHASE_ROUTE_PATH_MAP;
            case AUTH:
                return AUTH_ROUTE_PATH_MAP;
            case REVIEW:
                return REVIEW_ROUTE_PATH_MAP;
            default:
                break;
        }
        return null;
    }


    /**
     * Resolves in order: cached handler, then route path, then Router route, then its target. E.g.
     * the first call for LINE in the auth maps finds no cache entry, reads "/line/auth", fetches
     * that route and caches its target. If the path is empty, the route is absent or the target is
     * null, null is returned and nothing is cached, so the next call tries the Router again.
     */
    protected static ComponentHandler getHandler(PlatformInfo.Platform platform, Map<PlatformInfo.Platform, ComponentHandler> handlerMap, Map<PlatformInfo.Platform, String> pathMap) {

        // 判断此功能对应的 JAR 包是否已加载
        if (handlerMap.containsKey(platform)) {
            return handlerMap.get(platform);
        }
        String routePath = pathMap.get(platform);
        if (StringUtils.isEmpty(routePath))
            return null;
        Route route = Router.getInstance().getRoute(routePath);
        if (null == route) {
            return null;
        }
        Object obj = route.getTarget();
        if (obj != null) {
            // The target is cast without a type check, so a target of another type throws
            // ClassCastException here.
            ComponentHandler componentHandler = (ComponentHandler) obj;

            handlerMap.put(platform, componentHandler);
            return componentHandler;
        }
        return null;
    }

    protected ConfigHelper getConfigHelper(ComponentType type) {
        if (null == configHelper) {
            configHelper = new ConfigHelper(type);
        }
        return configHelper;
    }

    /**
     * 配置类
     */
    public static class ConfigHelper {
        private Map<PlatformInfo.Platform, String> routePathMap;
        private Map<PlatformInfo.Platform, ComponentHandler> handlerMap;
        private Map<PlatformInfo.Platform, PlatformInfo.PlatformConfig> configMap;

        public ConfigHelper(ComponentType type) {
            routePathMap = BaseComponent.getRoutePathMap(type);
            handlerMap = BaseComponent.getHandlerMap(type);
            configMap = BaseComponent.getPlatformConfig(type);
        }

        /**
         * 检查是否实现jar包及配置参数
         */
        public boolean checked(PlatformInfo.Platform platform) {
            // Locks on this helper only, so two checks through the same helper run one at a time.
            synchronized (this) {
                if (null == platform) {
                    return false;
                }
                // Configuration is checked before the handler, so a platform without configuration
                // is rejected and logged without ever touching the Router or the cache.
                if (null == configMap.get(platform) || !configMap.get(platform).isConfigured()) {
                    LogHelper.e(TAG, "请配置 " + platform + " 参数!!");
                    return false;
                }
                if (!checkedJar(platform)) {
                    return false;
                }
                return true;
            }
        }

        /**
         * 验证插件jar 包已经实现
         * @param platform 渠道号
         */
        public boolean checkedJar(PlatformInfo.Platform platform) {
            ComponentHandler componentHandler;
            // A cached entry is used directly; otherwise getHandler does the Router lookup and
            // caches any handler it finds.
            if (handlerMap.containsKey(platform)) {
                componentHandler = handlerMap.get(platform);
            } else {
                componentHandler = getHandler(platform, handlerMap, routePathMap);
            }
            // A null handler covers every failure in getHandler (no path, no route, no target),
            // and all are logged with the same message.
            if (null == componentHandler) {
                LogHelper.e(TAG, "未找到 " + platform + " 的JAR包！");
                return false;
            }
            return true;
        }
    }
}
