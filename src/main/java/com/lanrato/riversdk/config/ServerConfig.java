package com.lanrato.riversdk.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import java.io.InputStream;
import java.util.Properties;

/**
 * The River servers' base URLs, one per server id (1 account, 3 pages, 5 payment, 7 SDK init and
 * operations, 8 pixel, 11 uploads, 12 sdk). They come from the setting the app ships, the asset
 * river_servers.properties ("server.7=http://host:port/..."; "mode=..."); a value saved under the
 * same key in the SharedPreferences file RIVERSDK_SERVER_CONFIG takes its place.
 */
public class ServerConfig {
    public static final String ASSET = "river_servers.properties";
    public static final String PREFS = "RIVERSDK_SERVER_CONFIG";
    private static final ServerConfig INSTANCE = new ServerConfig();

    private Properties shipped;

    public static ServerConfig getInstance() {
        return INSTANCE;
    }

    private synchronized Properties shipped(Context context) {
        if (shipped == null) {
            Properties p = new Properties();
            if (context != null) {
                try (InputStream in = context.getAssets().open(ASSET)) {
                    p.load(in);
                } catch (Exception ignored) {
                    // no servers shipped
                }
                shipped = p;
            } else {
                return p;
            }
        }
        return shipped;
    }

    /**
     * A setting by key: the saved value, else the shipped one, else "".
     */
    public String getSetting(String key) {
        return setting(key);
    }

    private String setting(String key) {
        Context context = RiverSDKApplicationProxy.getContext();
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String saved = sp.getString(key, "");
            if (!saved.isEmpty()) {
                return saved;
            }
        }
        return shipped(context).getProperty(key, "");
    }

    /**
     * The base URL of a server, always ending in "/"; "" when the setting names none.
     */
    public String getServerUrl(int serverId) {
        String base = setting("server." + serverId).trim();
        if (!base.isEmpty() && !base.endsWith("/")) {
            base = base + "/";
        }
        return base;
    }

    /**
     * The server's base URL followed by the path (a leading "/" of the path is dropped).
     */
    public String getURL(int serverId, String path) {
        String p = path == null ? "" : path;
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        return getServerUrl(serverId) + p;
    }

    public String getUrl(int serverId, String path) {
        return getURL(serverId, path);
    }

    /**
     * A full URL stays as it is; a relative one is taken as a path on server 3 (the pages).
     */
    public String getFullUrl(String url) {
        if (url == null) {
            return null;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return getURL(3, url);
    }

    /**
     * The server mode from the setting "mode" (e.g. "vgm"), "" when none is set.
     */
    public String getMode() {
        return setting("mode");
    }
}
