package com.lanrato.riversdk.callback;

import java.util.Map;

/**
 * Result of a request to a platform service: the values it gave, or the reason it failed.
 */
public interface SocialCallback {
    void onSuccess(Map<String, String> result);

    void onFailure(String reason);
}
