package com.lanrato.riversdk.interceptor;

import java.util.Map;

/**
 * Request interception: a Filter decides which requests the interceptor treats (encrypts).
 */
public class RequestInterceptor {

    public interface Filter {
        boolean shouldIntercept(String url, String method, Map<String, String> headers);
    }
}
