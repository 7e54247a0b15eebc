/*
 * Holds shared result values. INVOKE and OK are the strings "0" and "1", not ints, while
 * NETWORK_EXCEPTION is the int 100001, so they cannot be compared with one another directly.
 */
package com.lanrato.riversdk.core.monitor.constants;

/**
 * 通用上报值
 */
public class ReportValue {
    public static final String SUCCESS = "success";
    public static final String FAILED = "failed";
    public static final String OPEN = "open";

    public static final String INVOKE = "0";
    public static final String OK = "1";
    public static final int NETWORK_EXCEPTION = 100001;

    public static final String TYPE_ACHIEVEMENT_SHOW = "show";
    public static final String TYPE_ACHIEVEMENT_UNLOCK = "unlock";
    public static final String TYPE_ACHIEVEMENT_INCREMENT = "increment";

    public static final String TYPE_GAME_STATS_RECORD_UPLOAD = "record_upload";
}
