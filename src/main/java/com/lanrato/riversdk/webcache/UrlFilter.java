/*
 * A single predicate that reports whether a URL matches.
 */
package com.lanrato.riversdk.webcache;

public interface UrlFilter {
    boolean matches(String url);
}
