package com.lanrato.riversdk.core.webveiew.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The web resource list the server gives (webview_op/pull): version, HTML pages, resources and the
 * preload switches.
 */
public class CacheEntryData {
    private int version;
    private List<String> htmls = new ArrayList<>();
    private List<CacheEntry> lists = new ArrayList<>();
    private int preload;
    private int newPreload;

    public int getVersion() {
        return version;
    }

    public List<String> getHtmls() {
        return htmls;
    }

    public void setHtmls(List<String> htmls) {
        this.htmls = htmls;
    }

    public List<CacheEntry> getLists() {
        return lists;
    }

    public int getPreload() {
        return preload;
    }

    public int getNewPreload() {
        return newPreload;
    }
}
