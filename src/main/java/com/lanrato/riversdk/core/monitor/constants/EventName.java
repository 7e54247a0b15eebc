/*
 * Gathers event-name strings as public static final constants, grouped loosely by feature: login
 * and binding, pushes, popups and dialogs, purchases, the floating window, captcha, network
 * latency and crypto, and webview loading. No logic runs here. The values are compile-time
 * constants that callers inline, so a changed value reaches only recompiled callers, and older
 * builds keep the old string. Most values are snake_case, but a few are camelCase and some names
 * differ from their values, so search by value when tracing an event.
 */
package com.lanrato.riversdk.core.monitor.constants;

public class EventName {
    public static final String LOGIN = "login";
    public static final String REGISTER = "register";
    public static final String PURCHASE = "purchase";
    public static final String SHARE = "share";
    public static final String INVITE = "invite";//邀请

    public static final String ACHIEVEMENT = "achievement";//成就
    public static final String PRE_REGISTER = "pre_register";
    public static final String PUSH_DIALOG = "push_dialog";
    public static final String PUSH_CLICK = "push_click";
    public static final String PUSH_STATE = "push_state";//推送状态

    public static final String COMPLAIN_DIALOG = "complain_dialog";//投诉窗口打开
    /**
     * Name and value differ: the string is complain_log, which is separate from COMPLAIN_DIALOG's
     * complain_dialog, so the two constants cannot stand in for each other.
     */
    public static final String GAME_FEEDBACK = "complain_log";//游戏客服弹窗反馈日志
    public static final String POPUP_SCORE_DIALOG = "score_log";//好评弹窗反馈日志
    /**
     * The value popupType is camelCase, while the neighbouring event values are snake_case.
     */
    public static final String POPUP_SCORE_POPUP_TYPE = "popupType";
    public static final String WEBVIEW = "webview";//网页事件
    public static final String SHOW_WINDOW = "show_window";
    public static final String SHOW_FAILED = "show_failed";
    public static final String CLOSE_WINDOW = "close_window";

    public static final String LOGIN_CALLBACK = "login_callback";
    public static final String LOGIN_SUCCESS = "login_success";
    public static final String LOGIN_FAILED = "login_failed";
    public static final String CALL_LOGIN = "call_login";
    public static final String BIND_CALLBACK = "bind_callback";
    public static final String CALL_BIND = "call_bind";
    public static final String DEVICE_INFO = "device_info";//设备信息
    /**
     * This value, preloading_window, is not the same string as PRELOAD_WINDOW's preload_window
     * below, so the two constants name different events.
     */
    public static final String PRELOADING_WINDOW = "preloading_window";//预加载弹窗
    /**
     * The same string, init_end, is ReportParams.PurchaseStage.INIT_END, so the text alone does
     * not show which constant a value came from.
     */
    public static final String INIT_END = "init_end";//初始化结束
    public static final String LOGIN_CACHE = "login_cache";//登录数据缓存
    public static final String CHECK_VERSION = "check_version";//版本检测
    public static final String STORE = "store";//商店信息
    public static final String NETWORK = "network";//网络信息
    public static final String THIRDPART = "third_part";//第三方功能使用
    public static final String ADD_SERVER = "add_server";//添加新服
    public static final String FINISH_ADD_SERVER = "finish_add_server";//完成添加新服信息
    public static final String PRELOAD_WINDOW = "preload_window";//预加载弹窗
    public static final String CREATE_CHARACTER = "create_character";//创建角色
    public static final String VIDEO_COMPRESS = "video_compress";//视频压缩
    public static final String UPDATE_DIALOG = "update_dialog";//下载APP弹窗
    /**
     * The value is score_dialog, not a review-based string, and it differs from
     * POPUP_SCORE_DIALOG's score_log above.
     */
    public static final String REVIEW_DIALOG = "score_dialog";//好评弹窗
    /**
     * The same string, host, is also ReportParams.HOST, though that constant sits among parameter
     * keys rather than event names.
     */
    public static final String HOST = "host";//host事件
    public static final String VISIT = "visit";//访问次数打点
    /**
     * The value activeDays is camelCase, unlike most values in this class.
     */
    public static final String ACTIVE_DAYS = "activeDays";//活跃天数打点
    public static final String GAME_STATS = "game_stats";
    public static final String CHECK_NETWORK = "check_network";//检测网络
    public static final String NEW_USER_CENTER_LOAD_TIME = "new_user_center_load_time";

    /**
     * The values in this group end in _succ rather than _success, unlike PURCHASE_SUCCESS further
     * down, so the suffix cannot be assumed from the name.
     */
    public static final String PRE_REGISTER_SUCCESS = "pre_register_succ";
    public static final String SHOW_IN_APP_PURCHASE_SUCC = "show_iap_msg_succ";
    public static final String GIFT_CARD_PURCHASE_SUCCESS = "gift_card_purchase_succ";
    public static final String PLAY_POINTS_PURCHASE_SUCCESS = "play_points_purchase_succ";
    public static final String ONE_DOLLAR = "one_dollar";//1元礼包
    public static final String SDK_INIT = "sdk_init";//SDK初始化
    public static final String FIRST_PURCHASE = "first_purchase";

    public static final String FLOATVIEW = "floatview";//悬浮按钮

    public static final String SHOW_PPRIVACY = "show_privacy";//隐私权限展示

    public static final String SHOW_PRIVACY_CUSTOM_DIALOG = "privacy_custom_dialog";

    /**
     * Both Korean privacy values differ from their names: privacy_kr_dialog here and pre_loginview
     * on the next line, which shares no text with its constant name.
     */
    public static final String SHOW_KOREA_PPRIVACY = "privacy_kr_dialog";
    public static final String SHOW_KOREA_PPRIVACY_LOGIN_DIALOG = "pre_loginview";

    public static final String PURCHASE_SUCCESS = "purchase_success";
    public static final String PURCHASE_FAILED = "purchase_failed";

    /**
     * These are four float-window events. The dismiss constant's value is float_window_close, so
     * searching for dismiss by value finds nothing.
     */
    public static final String EVENT_FLOAT_SHOW = "float_window_show";
    public static final String EVENT_FLOAT_CLICK = "float_window_click";
    public static final String EVENT_FLOAT_DISMISS = "float_window_close";
    public static final String EVENT_FLOAT_SHOW_FAILED = "float_window_show_failed";

    public static final String ACCOUNT_SECURITY_VERIFY = "email_security_verify";

    public static final String SDK_REGISTER = "sdk_register";

    public static final String APP_FOREGROUND = "app_foreground";
    public static final String APP_BACKGROUND = "app_background";
    /**
     * The three captcha values keep an HTML failure, a cancel and a verify failure as separate
     * event strings rather than one event with a reason.
     */
    public static final String CAPTCHA_HTML_FAILED = "captcha_html_failed";
    public static final String CAPTCHA_VERIFY_CANCEL = "captcha_verify_cancel";
    public static final String CAPTCHA_VERIFY_FAILED = "captcha_verify_failed";

    public static final String CUSTOM_NET_ERROR = "custom_net_error";
    public static final String CUSTOM_NET_DNS = "custom_net_dns";
    public static final String LOGINVIEW_OUTDSIDE_CLICK = "loginview_outside_click";

    public static final String IP_DIRECT_TEST = "ip_direct_test";


    /**
     * 获取支付配置失败
     */
    public static final String GET_BILLING_CONFIG_FAILED = "get_billing_config_failed";

    public static final String GOOGLE = "google";

    public static final String WITH_PARENT_AGREEMENT = "with_parent_agreement";
    public static final String WITHOUT_PARENT_AGREEMENT = "without_parent_agreement";

    /**
     * The latency values run start, stop, upload and upload-failed, followed by separate encrypt
     * and decrypt failure values.
     */
    public static final String NET_LATENCY_START = "net_latency_start";
    public static final String NET_LATENCY_STOP = "net_latency_stop";
    public static final String NET_LATENCY_UPLOAD = "net_latency_upload";
    public static final String NET_LATENCY_UPLOAD_FAILED = "net_latency_upload_failed";
    public static final String NET_ENCRYPT_FAILED = "net_encrypt_failed";
    public static final String NET_DECRYPT_FAILED = "net_decrypt_failed";

    /**
     * Google Play Licensing response event name.
     */
    public static final String PLAY_LICENSING = "play_licensing";

    public static final String SAFETYNET_ATTESTATION = "safetynet_attestation";

    /**
     * HOST_UPGRADE's value, reserveDomain, is camelCase and shares no text with the constant's
     * name.
     */
    public static final String HOST_UPGRADE = "reserveDomain";

    /**
     * APP score Config Event Name
     *
     */
    public static final String APP_SCORE_CONFIG = "app_score_config";

    public static final String WEB_LOAD_TIME = "web_load_time";
    public static final String WEBVIEW_RETRY = "webview_retry";

    /**
     * 统计游玩时间
     * */
    public static final String PLAY_TIME = "play_time";

    public static final String WEB_IAP_FAILED = "web_iap_failed";

    public static final String USER_CENTER = "user_center";

    /**
     * These are the plain forms of the *_succ values GIFT_CARD_PURCHASE_SUCCESS and
     * PLAY_POINTS_PURCHASE_SUCCESS above, so each purchase kind has two distinct strings.
     */
    public static final String GIFT_CARD_PURCHASE = "gift_card_purchase";
    public static final String PLAY_POINTS_PURCHASE = "play_points_purchase";

    public static final String GIFT_REWARD = "gift_reward";

    public static final String CONVERSION = "conversion";

    public static final String WITHIN_DAYS_HIDE = "within_days_hide";


}
