/*
 * Singleton event tracker: each trackX method builds a parameter map and hands it to trackEvent,
 * which copies it, stamps the group and event name, appends it to a synchronized list in tracking
 * order and logs it. Purchase events pass through trackPurchaseEvent first, which adds the order,
 * product and player fields. getEvents returns a snapshot of the list. The game version and the
 * network interceptors are kept here for other code to read.
 */
package com.lanrato.riversdk.core.monitor;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.monitor.constants.EventName;
import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor;
import com.lanrato.riversdk.preference.RoleData;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's event tracker: each event is logged and kept (group, name and parameters) in the order
 * it was tracked, for the reporting that reads them.
 */
public class RiverDataMonitor {
    private static final String TAG = "RiverDataMonitor";
    private static final RiverDataMonitor INSTANCE = new RiverDataMonitor();
    /**
     * Synchronized so trackers on any thread can append, but iteration still needs the list's own
     * lock, which getEvents takes.
     */
    private final List<Map<String, Object>> events = Collections.synchronizedList(new ArrayList<>());
    private String gameVersion = "";
    /**
     * Copy-on-write, so an interceptor can be added while another thread goes through the list
     * without a lock.
     */
    private final List<TrackNetworkInterceptor> trackNetworkInterceptors = new CopyOnWriteArrayList<>();

    public static RiverDataMonitor getInstance() {
        return INSTANCE;
    }

    public void trackEvent(String group, String name, Map<String, ?> params) {
        // A new map for each event, so the caller can reuse or change its map afterwards without
        // altering the stored event.
        Map<String, Object> event = new HashMap<>();
        if (params != null) {
            event.putAll(params);
        }
        // Put after the caller's params, so these two keys overwrite any params of the same name.
        event.put("group", group);
        event.put("event", name);
        events.add(event);
        LogHelper.d(TAG, "trackEvent " + event);
    }

    /**
     * A tap on a view of an SDK screen: the screen's class and the view's id name.
     */
    public void trackViewClick(Object screen, android.view.View view) {
        Map<String, Object> data = new HashMap<>();
        // The screen's fully qualified class name; a null screen reports "".
        data.put("screen", screen == null ? "" : screen.getClass().getName());
        String id = "";
        // A view without an id reports "". An id with no resource entry name makes
        // getResourceEntryName throw NotFoundException, and then the raw number is reported
        // instead.
        if (view != null && view.getId() != android.view.View.NO_ID) {
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (android.content.res.Resources.NotFoundException e) {
                id = String.valueOf(view.getId());
            }
        }
        data.put("view", id);
        trackEvent("custom_sdk_ui", "view_click", data);
    }

    public List<Map<String, Object>> getEvents() {
        // The copy is made under the list's lock, so a concurrent trackEvent cannot change the
        // list while it is copied. The caller gets a stable snapshot that later events do not
        // change.
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public void trackAchievement(String action, String result, String id, Integer count, String msg) {
        Map<String, Object> params = new HashMap<>();
        params.put("action", action);
        params.put("result", result);
        params.put("achievementId", id);
        // count and msg may be null. HashMap accepts null values, so they are stored as null
        // rather than dropped.
        params.put("count", count);
        params.put("msg", msg);
        trackEvent("custom_sdk_func", "achievement", params);
    }

    public void trackGameStats(String action, String result, String eventName, Integer count, String msg) {
        Map<String, Object> params = new HashMap<>();
        params.put("action", action);
        params.put("result", result);
        params.put("eventName", eventName);
        params.put("count", count);
        params.put("msg", msg);
        trackEvent("custom_sdk_func", "game_stats", params);
    }

    public void trackGameEvent(String type, String eventName, String eventValue) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("eventName", eventName);
        params.put("eventValue", eventValue);
        trackEvent("custom_sdk_statistics", "game_event", params);
    }

    /**
     * The game reported the role entering a server.
     */
    public void trackAddServer(RoleData roleData) {
        // roleData must be non-null, because roleParams reads its getters without a check.
        trackEvent("custom_sdk_func", EventName.ADD_SERVER, roleParams(roleData));
    }

    public void trackCreateCharacter(RoleData roleData) {
        trackEvent("custom_sdk_func", EventName.CREATE_CHARACTER, roleParams(roleData));
    }

    private static Map<String, Object> roleParams(RoleData roleData) {
        Map<String, Object> params = new HashMap<>();
        params.put("serverId", roleData.getServerId());
        params.put("roleId", roleData.getRoleId());
        params.put("roleName", roleData.getRoleName());
        params.put("roleLevel", roleData.getRoleLevel());
        params.put("vipLevel", roleData.getVipLevel());
        params.put("diamonds", roleData.getDiamonds());
        return params;
    }

    /**
     * A login that created the account (the server's FIRST_PLAY).
     */
    public void trackSDKRegister(UserType userType) {
        Map<String, Object> params = new HashMap<>();
        // Stores the enum name (e.g. FACEBOOK_TYPE), not its index. A null type becomes "".
        params.put("userType", userType == null ? "" : userType.name());
        trackEvent("custom_sdk_statistics", "sdk_register", params);
    }

    public void setGameVersion(String version) {
        this.gameVersion = version == null ? "" : version;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void trackUserCenter(String action) {
        Map<String, Object> params = new HashMap<>();
        params.put("action", action);
        trackEvent("custom_sdk_func", "user_center", params);
    }

    /**
     * Network requests a web screen reports are checked against these.
     */
    public void addTrackNetworkInterceptor(TrackNetworkInterceptor interceptor) {
        trackNetworkInterceptors.add(interceptor);
    }

    /**
     * A purchase event with the purchase's order, product and player.
     */
    public void trackPurchaseEvent(String name, PurchaseInfo purchaseInfo, Map<String, Object> params) {
        // Keys are laid down in order: the caller's params first, then the purchase fields, then
        // trackEvent's group and event. Each later step overwrites a key of the same name.
        Map<String, Object> event = new HashMap<>();
        if (params != null) {
            event.putAll(params);
        }
        if (purchaseInfo != null) {
            event.put("productId", purchaseInfo.getProductId());
            event.put("cpOrderId", purchaseInfo.getCpOrderId());
            event.put("roleId", purchaseInfo.getRoleId());
            event.put("serverId", purchaseInfo.getServerId());
            // String.valueOf gives "null" for a null platform, not "".
            event.put("platform", String.valueOf(purchaseInfo.getPlatform()));
        }
        trackEvent("custom_sdk_purchase", name, event);
    }

    /**
     * Which way a purchase went (store purchase, third-party page, ...).
     */
    public void trackConcretePurchase(PurchaseInfo purchaseInfo, String purchaseType) {
        // Delegates with no extra params, so the event carries only purchaseType and the purchase
        // fields.
        trackConcretePurchase(purchaseInfo, purchaseType, (Map<String, Object>) null);
    }

    public void trackConcretePurchase(PurchaseInfo purchaseInfo, String purchaseType, Map<String, Object> params) {
        Map<String, Object> event = new HashMap<>();
        if (params != null) {
            event.putAll(params);
        }
        // purchaseType overwrites any caller key of that name. The whole map then becomes the
        // params of a "concrete_purchase" event in the custom_sdk_purchase group.
        event.put("purchaseType", purchaseType);
        trackPurchaseEvent("concrete_purchase", purchaseInfo, event);
    }

    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, int errorCode, String msg) {
        Map<String, Object> event = new HashMap<>();
        // A null platform is stored as the text "null". errorCode is boxed as an Integer.
        event.put("store", String.valueOf(platform));
        event.put("errorCode", errorCode);
        event.put("msg", msg);
        trackPurchaseEvent("purchase_failed", purchaseInfo, event);
    }
}
