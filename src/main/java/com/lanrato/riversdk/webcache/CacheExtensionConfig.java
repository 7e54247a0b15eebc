/*
 * Holds a fixed set of lowercase file extensions and answers whether one may be cached, ignoring
 * its case.
 */
package com.lanrato.riversdk.webcache;

import java.util.HashSet;
import java.util.Set;

/**
 * The file extensions the web cache keeps.
 */
public class CacheExtensionConfig {
    private final Set<String> extensions = new HashSet<>();

    public CacheExtensionConfig() {
        String[] defaults = {"html", "js", "css", "png", "jpg", "jpeg", "gif", "webp", "svg", "woff", "woff2", "ttf", "json"};
        for (String ext : defaults) {
            extensions.add(ext);
        }
    }

    public boolean canCache(String extension) {
        // The extension is compared without a leading dot: "PNG" matches, ".png" does not, and
        // null gives false.
        return extension != null && extensions.contains(extension.toLowerCase());
    }
}
