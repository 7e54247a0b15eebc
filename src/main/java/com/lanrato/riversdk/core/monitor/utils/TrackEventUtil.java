/*
 * Builds the key/value maps attached to monitoring events for purchase and role-login flows.
 * getPublicParams returns a fresh map of device, SDK, account and role fields read from the
 * SDKInformation, UserInformation and RiverDataMonitor singletons. The add* methods write into a
 * map the caller supplies, so the order of calls matters: a later call overwrites keys such as
 * serverId, roleId and roleName that an earlier call set. addPurchaseParams also takes the current
 * purchase flowId from FlowTrackManager and merges popup report data only into keys that are still
 * free. getSuitableMap gives a small ArrayMap to pass into these methods.
 */
package com.lanrato.riversdk.core.monitor.utils;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DeviceUtil;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.flow.FlowTrack;
import com.lanrato.riversdk.core.monitor.flow.FlowTrackManager;
import com.lanrato.riversdk.core.purchase.model.PopupInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.device.DeviceInfoUtil;
import com.lanrato.riversdk.prefs.RoleData;
import com.lanrato.riversdk.purchase3.AsyncModeUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 内购/角色登录 议题 事件上报 工具类
 *
 */

public class TrackEventUtil {

    /**
     * Tag passed to LogHelper when the report-data merge is logged.
     */
    public static final String TAG = "TrackEventUtil";
    public static final int MSG_MAX_LENGTH = 500;


    /**
     * Every call builds a new HashMap from the singletons' current values, so the result is a
     * snapshot taken at call time and nothing is cached between calls.
     */
    public static Map<String, Object> getPublicParams() {
        Map<String, Object> params = new HashMap<>();

        String loginAccount = UserInformation.getInstance().getLoginAccount();
        // The config value read under "PRODUCTID" is reported under the key gameId.
        String productID = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");

        //当前时间
        String currentTime = String.valueOf(System.currentTimeMillis());

        // 获取用户类型
        UserType userType = UserInformation.getInstance().getCurUserType();
        // A null user type yields an empty string, so the userType key is always present with a
        // String value.
        String loginType = userType == null ? "" : userType.name();
        params.put("country", SDKInformation.getInstance().getCpuAbi());
        params.put("loginAccount", loginAccount);
        params.put("userType", loginType);
        // 认证平台
        if (userType != null && userType.getPlatform() != null) {
            // authPlatform is added only when both the user type and its platform are non-null, so
            // the key can be missing from the map.
            params.put("authPlatform", userType.getPlatform().name());
        }
        params.put("language", SDKInformation.getInstance().getOrientation());
        params.put("battery", DeviceInfoUtil.getBatteryLevel(RiverSDKApplicationProxy.getContext()));
        // The first-run flag is stored in its String.valueOf form rather than as the raw value.
        params.put("isFirst", String.valueOf(UserInformation.getInstance().getFirstRunFlag()));
        //手机型号
        params.put("phoneModel", SDKInformation.getInstance().getOsVersion());
        //设备牌子
        params.put("devicePlate", SDKInformation.getInstance().getDeviceModel());
        // play_id comes from the monitor singleton, not from the user or SDK information.
        params.put("play_id", RiverDataMonitor.getInstance().getPlayId());
        //操作系统
        params.put("osVersion", SDKInformation.getInstance().getHardwareModel());
        //发布平台
        params.put("publishPlatForm", SDKInformation.getInstance().getConfigBundle().getStringData("RiverSDK.PublishPlatform"));
        //sdk版本
        params.put("sdkVersion", SDKInformation.getInstance().getPlatformVersionCode());
        //sdk版本名称
        params.put("sdkVersionName", SDKInformation.getInstance().getPlatformVersionName());
        //gameid
        params.put("gameId", productID);
        //网络类型
        params.put("netType", DeviceUtil.getNetworkType(RiverSDKApplicationProxy.getContext()));
        //时区
        params.put("timeZone", SDKInformation.getInstance().getManufacturer());
        //包版本号
        params.put("packageVersion", SDKInformation.getInstance().getVersionCode());
        //当前时间戳
        params.put("timeStamp", currentTime);
        params.put("ratio", SDKInformation.getInstance().getScreenResolution());
        //app 设置的语言
        params.put("appLanguage", UserInformation.getInstance().getAppLanguage());
        //设备品牌
        params.put("device_brand", SDKInformation.getInstance().getBuildId());
        //游戏版本号
        params.put("gameVersion", RiverDataMonitor.getInstance().getGameVersion());
        //数据版本
        params.put("data_version", "3.2");
        //root
        params.put("root", SDKInformation.getInstance().isRooted()?"1":"0");
        //模拟器
        params.put("emulator", SDKInformation.getInstance().isNetworkActive()?"1":"0");
        //开发者模式
        params.put("adbEnabled", SDKInformation.getInstance().isDeveloperMode()?"1":"0");
        //角色ID
        params.put("roleId", UserInformation.getInstance().getRoleId());
        //角色名
        params.put("roleName", UserInformation.getInstance().getRoleName());
        //服务器id
        params.put("serverId", UserInformation.getInstance().getServerId());
        // GMS 版本
        params.put("gmsVersion", SDKInformation.getInstance().getDeviceIdentifier());

        // Values are put exactly as the getters return them, without the empty-string substitution
        // that addUserParams applies, so a null from a getter is stored as null.
        return params;
    }

    /**
     * 添加上下文参数，上下文参数信息即在后面的数据分析中用户进行区分维度的属性
     *
     * @param context 注意该map在添加前一定已经保证不为空
     */
    public static void addContextParams(Map<String, Object> context) {
        // Writes into the given map and replaces any entries with the same keys. A null map makes
        // the first put throw. The keys mostly mirror getPublicParams, but this method adds uid
        // and leaves out timeStamp, play_id, data_version, gameVersion, userType and the publish
        // and version-name fields.
        String productID = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String uid = UserInformation.getInstance().getUserId();
        context.put("language", SDKInformation.getInstance().getOrientation());
        context.put("battery", DeviceInfoUtil.getBatteryLevel(RiverSDKApplicationProxy.getContext()));
        context.put("country", SDKInformation.getInstance().getCpuAbi());
        context.put("loginAccount", loginAccount);
        context.put("uid", uid);
        //手机语言
        context.put("language", SDKInformation.getInstance().getOrientation());
        //电池
        context.put("battery", DeviceInfoUtil.getBatteryLevel(RiverSDKApplicationProxy.getContext()));
        //手机型号
        context.put("phoneModel", SDKInformation.getInstance().getOsVersion());
        //设备
        context.put("devicePlate", SDKInformation.getInstance().getDeviceModel());
        //sdk版本
        context.put("sdkVersion", SDKInformation.getInstance().getPlatformVersionCode());
        //gameid
        context.put("gameId", productID);
        //网络类型
        context.put("netType", DeviceUtil.getNetworkType(RiverSDKApplicationProxy.getContext()));

        //时区
        context.put("timeZone", SDKInformation.getInstance().getManufacturer());
        //包版本号
        context.put("packageVersion", SDKInformation.getInstance().getVersionCode());
        //比例
        context.put("ratio", SDKInformation.getInstance().getScreenResolution());
        //app 设置的语言
        context.put("appLanguage", UserInformation.getInstance().getAppLanguage());
        //设备品牌
        context.put("device_brand", SDKInformation.getInstance().getBuildId());
        //root
        context.put("root", SDKInformation.getInstance().isRooted()?"1":"0");
        //模拟器
        context.put("emulator", SDKInformation.getInstance().isNetworkActive()?"1":"0");
        //开发者模式
        context.put("adbEnabled", SDKInformation.getInstance().isDeveloperMode()?"1":"0");
        //角色ID
        context.put("roleId", UserInformation.getInstance().getRoleId());
        //角色名
        context.put("roleName", UserInformation.getInstance().getRoleName());
        //服务器id
        context.put("serverId", UserInformation.getInstance().getServerId());
        // GMS 版本
        context.put("gmsVersion", SDKInformation.getInstance().getDeviceIdentifier());
    }


    /**
     * 向上下文参数中添加角色信息 回掉的 角色信息
     *
     * @param context               注意该map在添加前一定已经保证不为空
     */
    public static void addRoleDataParams(RoleData roleData, Map<String, Object> context) {
        // Replaces the server and role fields that addContextParams took from UserInformation with
        // the callback's RoleData values. roleData must be non-null.
        context.put("serverId", roleData.getServerId());
        context.put("roleId", roleData.getRoleId());
        context.put("roleName", roleData.getRoleName());
        context.put("roleLevel", roleData.getRoleLevel());

        if (!TextUtils.isEmpty(roleData.getVipLevel())) {
            context.put("vipLevel", roleData.getVipLevel());
        }

        if (!TextUtils.isEmpty(roleData.getDiamonds())) {
            context.put("diamonds", roleData.getDiamonds());
        }
    }

    /**
     * 向上下文参数中添加用户信息
     *
     * @param context               注意该map在添加前一定已经保证不为空
     */
    public static void addUserParams(Map<String, Object> context) {
        // Every getter result is checked before use, so the five keys are always present as
        // Strings.
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String userId = UserInformation.getInstance().getUserId();
        String roleId = UserInformation.getInstance().getRoleId();
        String serverId = UserInformation.getInstance().getServerId();
        String roleLevel = UserInformation.getInstance().getRoleLevel();

        // A null field becomes "", for example a user who has not logged in yet gives loginAccount
        // "".
        context.put("loginAccount", loginAccount == null ? "" : loginAccount);
        context.put("userId", userId == null ? "" : userId);
        context.put("roleId", roleId == null ? "" : roleId);
        context.put("serverId", serverId == null ? "" : serverId);
        context.put("roleLevel", roleLevel == null ? "" : roleLevel);
    }

    /**
     * 向上下文参数中添加内购信息；purchaseInfo 为空时只添加 flowId
     *
     * @param context               注意该map在添加前一定已经保证不为空
     */
    public static void addPurchaseParams(PurchaseInfo purchaseInfo, Map<String, Object> context) {
        // 内购流程 flowId 注入
        addFlowId("purchase", context);
        // The flowId is added before this check, so a null purchaseInfo still gets a flowId
        // whenever a purchase flow exists.
        if (purchaseInfo == null) {
            return;
        }
        // These puts replace any role or server fields already set by addContextParams or
        // addRoleDataParams with the purchase's own values.
        context.put("productId", purchaseInfo.getProductId());
        context.put("serverId", purchaseInfo.getServerId());
        context.put("roleId", purchaseInfo.getRoleId());
        context.put("roleName", purchaseInfo.getRoleName());
        context.put("roleLevel", purchaseInfo.getRoleLevel());
        context.put("cpOrderId", purchaseInfo.getCpOrderId());
        context.put("cpSign", purchaseInfo.getCpSign());
        context.put("isReward", purchaseInfo.isReward());
        context.put("cpProductId", purchaseInfo.getCpProductId());
        context.put("purchaseType", String.valueOf(purchaseInfo.getPurchaseType()));
        context.put("channelSource", purchaseInfo.getChannelSource());
        // popup / deepLinkPopup 来源的专属字段，popupInfo 为空时填空串
        PopupInfo popupInfo = purchaseInfo.getPopupInfo();
        // Popup-only fields are added only for these two channel sources. A missing popupInfo or a
        // null field gives "", so the keys are always present for them.
        if ("popup".equals(purchaseInfo.getChannelSource())) {
            context.put("activityId", popupInfo != null && popupInfo.getActivityId() != null ? popupInfo.getActivityId() : "");
            context.put("tcaActionId", popupInfo != null && popupInfo.getTcaActionId() != null ? popupInfo.getTcaActionId() : "");
            context.put("popupSource", popupInfo != null && popupInfo.getPopupSource() != null ? popupInfo.getPopupSource() : "");
            // isUserEvoke is "1" only when popupSource equals "floatWindow". A null popupInfo or a
            // null source compares "" and gives "0".
            context.put("isUserEvoke", "floatWindow".equals(popupInfo != null && popupInfo.getPopupSource() != null ? popupInfo.getPopupSource() : "") ? "1" : "0");
        }
        // The deepLinkPopup branch adds deepLinkId on top of the same four popup keys. The two
        // branches cannot both run, since channelSource can match only one literal.
        if ("deepLinkPopup".equals(purchaseInfo.getChannelSource())) {
            context.put("deepLinkId", popupInfo != null && popupInfo.getDeepLinkId() != null ? popupInfo.getDeepLinkId() : "");
            context.put("activityId", popupInfo != null && popupInfo.getActivityId() != null ? popupInfo.getActivityId() : "");
            context.put("tcaActionId", popupInfo != null && popupInfo.getTcaActionId() != null ? popupInfo.getTcaActionId() : "");
            context.put("popupSource", popupInfo != null && popupInfo.getPopupSource() != null ? popupInfo.getPopupSource() : "");
            context.put("isUserEvoke", "floatWindow".equals(popupInfo != null && popupInfo.getPopupSource() != null ? popupInfo.getPopupSource() : "") ? "1" : "0");
        }
        // 异步内购标记
        boolean isAsyncPurchase = AsyncModeUtils.isAsync(purchaseInfo.getPurchaseMode());
        // The async flag is stored as "1" or "0" rather than as a boolean.
        context.put("isAsync", isAsyncPurchase ? "1" : "0");

        context.put("consumeMode", String.valueOf(purchaseInfo.getConsumeMode()));

        // 合并 reportData 中未被内置字段占用的键
        if (popupInfo != null && popupInfo.getReportData() != null && !popupInfo.getReportData().isEmpty()) {
            // Merging runs after every built-in key is written, so the containsKey check below
            // guards all of them, including flowId.
            Map<String, Object> reportData = popupInfo.getReportData();
            StringBuilder merged = new StringBuilder();
            StringBuilder skipped = new StringBuilder();
            for (Map.Entry<String, Object> entry : reportData.entrySet()) {
                // Built-in keys take precedence over report data. For example, with the popup
                // source, reportData {activityId:"x", campaign:null} leaves the built-in
                // activityId untouched and adds campaign as "".
                if (!context.containsKey(entry.getKey())) {
                    Object v = entry.getValue();
                    // Both Java null and JSONObject.NULL are stored as "", so report data never
                    // adds a null value.
                    context.put(entry.getKey(), v == null || v == JSONObject.NULL ? "" : v);
                    if (merged.length() > 0) merged.append(",");
                    merged.append(entry.getKey());
                } else {
                    if (skipped.length() > 0) skipped.append(",");
                    skipped.append(entry.getKey());
                }
            }
            // The debug log lists which report keys were merged and which were skipped because a
            // built-in value already held that key.
            LogHelper.d(TAG, "merge reportData merged=[" + merged + "] skipped(built-in)=[" + skipped + "]");
        }
    }

    /**
     * 从 FlowTrackManager 取当前 flow 的 flowId 注入上报 params，取不到时不注入。
     *
     * @param monitorType 流程类型
     * @param context     上报参数
     */
    private static void addFlowId(String monitorType, Map<String, Object> context) {
        // When no flow is tracked for this type, the map is left unchanged, so any flowId already
        // in it stays.
        FlowTrack flow = FlowTrackManager.getFlowTrack(monitorType);
        if (flow != null) {
            context.put("flowId", flow.getFlowId());
        }
    }

    public static Map<String, Object> getSuitableMap() {
        // An ArrayMap with an initial capacity of 8 grows as entries are added. It accepts null
        // values, which the add* methods may store.
        return new ArrayMap<>(8);
    }
}
