/*
 * Collects string keys as compile-time constants, so callers inline the values, and a changed
 * value reaches only recompiled classes. The top-level keys cover general status and event fields,
 * orders and purchases, roles and servers, popups, caches, device details and the float window.
 * The two nested classes, PurchaseStage and LoginStage, hold stage strings rather than keys. Key
 * casing is mixed, with most keys camelCase and some snake_case, and only the exact text matters,
 * so keys whose names look alike may still differ.
 */
package com.lanrato.riversdk.core.monitor.constants;

/**
 * The class is declared final so it cannot be subclassed, and every member, the nested classes
 * included, is static.
 */
public final class ReportParams {
    //通用
    public static final String STATUS = "status";
    public static final String URL = "url";
    public static final String BUTTON = "button";
    public static final String EVENT_CODE = "eventCode";
    public static final String EVENT_ID = "eventId";
    public static final String EVENT_NAME = "eventName";
    public static final String EVENT_VALUE = "eventValue";
    public static final String EVENT_KEY = "eventKey";
    /**
     * The value event_reason is snake_case, while the event keys above it are camelCase.
     * USE_CACHE_REASON further down uses the bare string reason.
     */
    public static final String EVENT_REASON = "event_reason";

    public static final String SDK_ORDER_ID = "sdkOrderId";//SDK订单
    public static final String USERNAME = "username";//用户名


    public static final String CONTENT = "content";
    public static final String MSG = "msg";//返回信息
    public static final String ACTION = "action";
    /**
     * The value action_type is snake_case, unlike ACTION's plain action on the line above.
     */
    public static final String ACTION_TYPE = "action_type";//操作方式
    public static final String VIPLEVEL = "vipLevel";//vip
    public static final String ERRORCODE = "errorCode";
    public static final String OTHER_CODE = "otherCode";
    public static final String COUNT = "count";

    public static final String ACHIEVEMENT_ID = "achievementId";//成就ID
    public static final String REMARK = "remark";

    public static final String SEND_ID = "sendId";
    public static final String IS_USER_EVOKE = "isUserEvoke";

    public static final String HOST = "host";
    public static final String HOST_HEADER = "hostHeader";
    public static final String IS_ASYNC = "isAsync";
    /**
     * The value data_version is snake_case among camelCase keys, so it cannot be derived from its
     * neighbours.
     */
    public static final String DATA_VERSION = "data_version";

    public static final String RESULT = "result";
    public static final String ACTIVITY_ID = "activityId";

    public static final String TYPE = "type";
    public static final String CACHE_TIME = "cacheTime";//缓存时间
    /**
     * The CACHE_ prefix appears only in the constant names. The values are the bare strings
     * loginType, uid, loginToken and offlineLogin.
     */
    public static final String CACHE_LOGIN_TYPE = "loginType";
    public static final String CACHE_UID = "uid";
    public static final String CACHE_LOGIN_TOKEN = "loginToken";
    public static final String CACHE_OFFLINE_LOGIN = "offlineLogin";
    public static final String PRODUCTID = "productId";
    public static final String USER_TYPE = "userType";

    /**
     * The value statusCode is a separate key from STATUS's status at the top of the class.
     */
    public static final String STATUSCODE = "statusCode";

    public static final String ROLE_ID = "roleId";
    public static final String ROLE_LEVEL = "roleLevel";
    public static final String SERVER_ID = "serverId";//服务器ID

    public static final String POPUP_LOADING_TIME = "popupLoadingTime";//弹窗加载时间
    public static final String POPUP_SHOWING_TIME = "popupShowingTime";//弹窗显示时间
    public static final String POPUP_EVENT_VALUE = "popupEventValue";//事件值
    public static final String POPUP_RESOURCE_ID = "popupResourceId";//内置资源ID

    public static final String OPEATIONS = "operations";//点击次数
    public static final String NAME = "name";

    public static final String SPARE = "spare";//网络事件备用
    public static final String HIDE_DAYS = "hide_days";//距上次隐藏的天数

    public static final String DIALOG_TAG = "dialogTag";
    public static final String PRIVACY_DIALOG_TYPE = "privacyDialogType";
    public static final String DIAMONDS = "diamonds";
    public static final String POINTS = "points";

    public static final String ROOT = "root";
    public static final String POPUPIDS = "popupIds";
    public static final String CP_PRODUCT_ID = "cpProductId";//CP产品ID
    public static final String CO_PURCHASE_TOKEN = "coPurchaseToken";//CP Token
    public static final String CO_ORDER_ID = "coOrderId";//CO 订单号
    public static final String PURCHASE_TYPE = "purchaseType";//支付类型
    public static final String CONSUME_MODE = "consumeMode";
    /**
     * Unlike CO_PURCHASE_TOKEN and CO_ORDER_ID, this value drops the co prefix and is just
     * purchaseState.
     */
    public static final String CO_PURCHASE_STATE = "purchaseState";//CP状态
    /**
     * The value sdkTransId is distinct from SDK_ORDER_ID's sdkOrderId at the top, so the two are
     * separate keys.
     */
    public static final String SDK_TRANS_ID = "sdkTransId";//SDK 订单号
    public static final String FIRST_LOAD = "firstLoad";

    /**
     * The value sdk_btn_id is snake_case, and GAME_BUTTON_ID further down follows the same style
     * with game_button_id.
     */
    public static final String SDK_BTN_ID = "sdk_btn_id";

    public static final String LOAD_TOTAL_TIME = "loadTotalTime";

    public static final String GAMEVERSION = "gameVersion";
    public static final String GMSVERSION = "gmsVersion";
    public static final String ADBENABLED = "adbEnabled";
    public static final String EMULATOR = "emulator";
    public static final String MAIN = "main";
    public static final String AUTH_PLATFORM = "authPlatform";
    /**
     * The value is reason, not use_cache_reason, and it is separate from EVENT_REASON's
     * event_reason.
     */
    public static final String USE_CACHE_REASON = "reason";
    public static final String TAG = "tag";
    public static final String DEVICE_BRAND = "device_brand";//设备品牌
    public static final String TIMEOUT = "timeout";
    public static final String KEY = "key";
    /**
     * The value appid is all lowercase, unlike the camelCase keys around it.
     */
    public static final String CAPTCHA_APP_ID = "appid";
    public static final String POPUP_SOURCE = "popupSource";//弹窗来源
    public static final String POPUP_EVENT = "popupEvent";//弹窗事件
    public static final String FAILED_COUNT = "failedCount";


    public static final String BADWORD = "badWord";
    public static final String SHOW_TIMES_IN_A_DAY = "show_times_in_a_day";
    public static final String POPUP_TCA_ACTION_ID = "popupTcaActionId";//客户端任务ID
    /**
     * The value actionCreateId has no popup or score part. It is a third string beside
     * POPUP_TCA_ACTION_ID's popupTcaActionId and TCA_ACTION_ID's tcaActionId.
     */
    public static final String POPUP_SCORE_TCA_CREATE_ID = "actionCreateId";

    /**
     * 自定义大字段上报Json key
     */
    public static final String JSON_PARAMS = "jsonParams";

    /**
     * Email Key
     */
    public static final String EMAIL_KEY = "emailKey";

    public static final String TCA_ACTION = "tcaAction";
    public static final String TCA_ACTION_ID = "tcaActionId";
    public static final String CHANNEL_SOURCE = "channelSource";

    public static final String GAME_BUTTON_ID = "game_button_id";

    /**
     * 悬浮按钮事件上报
     */
    public static final String FLOAT_CACHE_HIT = "cacheHit";
    public static final String FLOAT_IS_RESTORED_FROM_SNAPSHOT = "isRestoredFromSnapshot";
    public static final String FLOAT_DISPLAY_DURATION_MS = "displayDuration";

    /**
     * 弹窗 创建时间点
     * */
    public static final String CREATE_WEB_TIME = "createWebTime";

    public static final String IS_ALLOW = "isAllow";

    /**
     * 接口流水打点
     * */
    public static final String FLOW_ID = "flowId";

    /**
     * STAGE, STAGE_ID and DEEPLINK_ID are keys, and the nested classes below supply the stage
     * strings.
     */
    public static final String STAGE = "stage";
    public static final String STAGE_ID = "stageId";
    public static final String DEEPLINK_ID = "deepLinkId";

    /**
     * This class holds eighteen values that form nine _start and _end pairs, from init through
     * resupply, and each pair differs only in its suffix.
     */
    public static final class PurchaseStage {
        public static final String INIT_START = "init_start";
        /**
         * The same string, init_end, is also EventName.INIT_END.
         */
        public static final String INIT_END = "init_end";
        public static final String GET_ORDERID_START = "get_orderid_start";
        public static final String GET_ORDERID_END = "get_orderid_end";
        public static final String QUERY_PURCHASE_START = "query_purchase_start";
        public static final String QUERY_PURCHASE_END = "query_purchase_end";
        public static final String QUERY_PRODUCT_START = "query_product_start";
        public static final String QUERY_PRODUCT_END = "query_product_end";
        public static final String INAPP_PURCHASE_START = "inapp_purchase_start";
        public static final String INAPP_PURCHASE_END = "inapp_purchase_end";
        public static final String DELIVER_START = "deliver_start";
        public static final String DELIVER_END = "deliver_end";
        public static final String CONSUME_START = "consume_start";
        public static final String CONSUME_END = "consume_end";
        public static final String ACKNOWLEDGE_START = "acknowledge_start";
        public static final String ACKNOWLEDGE_END = "acknowledge_end";
        public static final String RESUPPLY_START = "resupply_start";
        public static final String RESUPPLY_END = "resupply_end";
    }

    /**
     * These five login stage values have no start and end pairing, unlike PurchaseStage, so
     * login_start has no matching end value.
     */
    public static final class LoginStage {
        public static final String LOGIN_VIEW = "login_view";
        public static final String SHOW_PRIVACY_DIALOG = "show_privacy_dialog";
        public static final String REQUEST_LOGIN_API = "request_login_api";
        public static final String THIRD_AUTH = "third_auth";
        public static final String LOGIN_START = "login_start";
    }
}
