/*
 * Holds nine public string constants with snake_case values. Each is a compile-time constant, so
 * classes that use one copy its value in, and a changed value reaches only the classes that are
 * recompiled.
 */
package com.lanrato.riversdk.core.monitor.constants;

public class EnrichmentKey {
    public static final String OPEN_PAGE = "open_page";
    public static final String CLOSE_PAGE = "close_page";
    public static final String CLICK_IAP = "click_iap";
    public static final String CLICK_THIRD = "click_third";
    public static final String EVENT_NAME = "purchase_select";
    public static final String DIRECT_PAGE = "direct_page";
    public static final String PAGE_LOAD_START = "page_load_start";
    public static final String PAGE_LOAD_FINISH = "page_load_finish";
    public static final String PAGE_WHITE_SCREEN = "page_white_screen";
}
