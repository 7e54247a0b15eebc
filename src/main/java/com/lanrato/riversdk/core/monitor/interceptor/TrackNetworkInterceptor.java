package com.lanrato.riversdk.core.monitor.interceptor;

/**
 * Decides whether a request's events are reported.
 */
public interface TrackNetworkInterceptor {
    boolean intercept(String url, String host);
}
