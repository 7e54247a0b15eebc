/*
 * Holds the string keys that callers and the uploader share for an event's ArrayMap. LogUploader
 * reads TABLE_ID, NOTRY, EVENT_TYPE, EVENT_ID, EVENT_NAME and EVENT_DATA to sign a request, track
 * it and store it when it fails. Every other key goes to the server in the request data and, after
 * a failure, into a stored row's ext.
 */
package com.calsavo.statistics;

public class MeritActionParam {

    /**
     * 上传失败后不存入数据库重试的标记key
     */
    public static String NOTRY = "notry";
    
    /**
     * 本地数据库记录id
     */
    public static String TABLE_ID = "merit_tableid";

    /**
     * 游戏的sid
     */
    public static String SID = "sid";

    /**
     * 需要上传的data
     */
    public static String EVENT_DATA = "event_data";

    /**
     * 事件的id
     */
    public static String EVENT_ID = "event_id";

    /**
     * 事件的名称
     */
    public static String EVENT_NAME = "event_name";

    /**
     * 事件的次数
     */
    public static String EVENT_LOGNUM = "event_lognum";

    /**
     * 附加信息1
     */
    public static String EVENT_EXT1 = "ext1";

    /**
     * 账号
     * 附加信息2
     */
    public static String ACCOUNT = "account";
    public static String EVENT_EXT2 = "ext2";

    /**
     * 游戏角色id
     * 附加信息3
     */
    public static String ROLE_ID = "role_id";
    public static String EVENT_EXT3 = "ext3";

    /**
     * 角色name
     */
    public static String ROLE_NAME = "role_name";


    /**
     * 事件的类型
     */
    public static String EVENT_TYPE = "event_type";
}
