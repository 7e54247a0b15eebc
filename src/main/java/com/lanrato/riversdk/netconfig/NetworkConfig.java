package com.lanrato.riversdk.netconfig;

import com.lanrato.riversdk.config.ServerConfig;

/**
 * Network settings the app ships beside the server URLs (river_servers.properties).
 */
public class NetworkConfig {

    /**
     * The address of the HTTPS IP-direct test (setting "httpsIPDirectTestUrl"), or null when none
     * is set.
     */
    public static String getHttpsIPDirectTestUrl() {
        String url = ServerConfig.getInstance().getSetting("httpsIPDirectTestUrl");
        return url.isEmpty() ? null : url;
    }
}
