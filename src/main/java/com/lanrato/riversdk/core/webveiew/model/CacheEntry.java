/*
 * Describes one cached resource: the URL and hash are fixed at construction, and the html flag and
 * file location are set later. WebViewCacheInterceptor joins the file location to open the cached
 * copy.
 */
package com.lanrato.riversdk.core.webveiew.model;

/**
 * One web resource to cache: its URL, its hash, and where it is kept.
 */
public class CacheEntry {
    private String url;
    private String hash;
    private boolean html;
    private String filePath;
    private String fileName;

    public CacheEntry(String url) {
        this.url = url;
    }

    public CacheEntry(String url, String hash) {
        this.url = url;
        this.hash = hash;
    }

    public String getUrl() {
        return url;
    }

    public String getHash() {
        return hash;
    }

    public boolean isHtml() {
        return html;
    }

    public void setHtml(boolean html) {
        this.html = html;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public boolean equals(Object o) {
        // Entries are equal by URL alone, so hash, html flag and file location are ignored and a
        // set keeps one entry per URL. String.valueOf makes two entries with null URLs equal.
        return o instanceof CacheEntry && String.valueOf(url).equals(String.valueOf(((CacheEntry) o).url));
    }

    @Override
    public int hashCode() {
        // Hashes the same text that equals compares, so equal entries always share a hash code.
        return String.valueOf(url).hashCode();
    }

    @Override
    public String toString() {
        return "CacheEntry{url=" + url + ", hash=" + hash + "}";
    }
}
