package com.lanrato.riversdk.component.core.model;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/**
 * The platforms the SDK knows, and the parameters each is configured with. Every platform has an
 * entry from the start; it counts as configured once its parameters are set.
 */
public class PlatformInfo {

    public enum Platform {
        GOOGLEPLAY, GOOGLE_PLAY_GAME, GOOGLE_CREDENTIAL, HUAWEI, NAVER, SAMSUNG, FACEBOOK, SCAN_CODE,
        RUSTORE, ONESTORE, DMM, APTOIDE, VK, TWITTER, LINE, AMAZON, KAKAO;

        /**
         * The name the manifest's RiverSDK.PublishPlatform and RiverSDK.Store use, e.g. "googleplay".
         */
        public String publishPlatform() {
            return name().toLowerCase(Locale.ROOT);
        }

        /**
         * The platform of a publish name (case ignored), or null for an unknown name.
         */
        public static Platform getPlatByPublishPlatName(String name) {
            if (name == null) {
                return null;
            }
            for (Platform p : values()) {
                if (p.publishPlatform().equalsIgnoreCase(name.trim())) {
                    return p;
                }
            }
            return null;
        }
    }

    /**
     * A platform's parameters: app id, api key and any extra values.
     */
    public static class PlatformConfig {
        private final Platform platform;
        private boolean configured;
        private String appId = "";
        private String apiKey = "";
        private final Map<String, String> extras = new java.util.HashMap<>();

        public PlatformConfig(Platform platform) {
            this.platform = platform;
        }

        public Platform getPlatform() {
            return platform;
        }

        public boolean isConfigured() {
            return configured;
        }

        public String getAppId() {
            return appId;
        }

        public String getApiKey() {
            return apiKey;
        }

        public String getExtra(String key) {
            return extras.get(key);
        }

        void configure(String appId, String apiKey) {
            this.appId = appId == null ? "" : appId;
            this.apiKey = apiKey == null ? "" : apiKey;
            this.configured = true;
        }
    }

    /** Parameters of the login, social and review platforms. */
    public static final Map<Platform, PlatformConfig> PLATFORM_CONFIG = new EnumMap<>(Platform.class);
    /** Parameters of the purchase platforms. */
    public static final Map<Platform, PlatformConfig> PURCHASE_PLATFORM_CONFIG = new EnumMap<>(Platform.class);
    /** The same table as PLATFORM_CONFIG, under the names other callers use. */
    public static final Map<Platform, PlatformConfig> platformConfigs = PLATFORM_CONFIG;
    public static final Map<Platform, PlatformConfig> PLATFORM_MAP = PLATFORM_CONFIG;
    public static final Map<Platform, PlatformConfig> PLATFORM_ID_MAP = PLATFORM_CONFIG;

    static {
        initialize();
    }

    /**
     * Gives every platform an unconfigured entry where it has none.
     */
    public static synchronized void initialize() {
        for (Platform p : Platform.values()) {
            if (!PLATFORM_CONFIG.containsKey(p)) {
                PLATFORM_CONFIG.put(p, new PlatformConfig(p));
            }
            if (!PURCHASE_PLATFORM_CONFIG.containsKey(p)) {
                PURCHASE_PLATFORM_CONFIG.put(p, new PlatformConfig(p));
            }
        }
    }

    public static void setFacebookAppId(String appId) {
        setAppId(Platform.FACEBOOK, appId);
    }

    /**
     * An empty id leaves the platform unconfigured.
     */
    public static void setAppId(Platform platform, String appId) {
        if (appId != null && !appId.isEmpty()) {
            PLATFORM_CONFIG.get(platform).configure(appId, "");
        }
    }

    public static void configureNaver(String cafeId, String clientId, String clientSecret, String appName) {
        PlatformConfig config = PLATFORM_CONFIG.get(Platform.NAVER);
        config.extras.put("cafeId", cafeId);
        config.extras.put("clientSecret", clientSecret);
        config.extras.put("appName", appName);
        config.configure(clientId, "");
    }

    /**
     * The web OAuth client id used by Google sign-in and Play Games.
     */
    public static void setWebOauthId(String webOauthId) {
        if (webOauthId != null && !webOauthId.isEmpty()) {
            PLATFORM_CONFIG.get(Platform.GOOGLEPLAY).configure(webOauthId, "");
            PLATFORM_CONFIG.get(Platform.GOOGLE_PLAY_GAME).configure(webOauthId, "");
        }
    }

    /**
     * The web client id Google sign-in asks for (by the sign-in client or by credentials).
     */
    public static void configureGoogle(String serverClientId) {
        if (serverClientId != null && !serverClientId.isEmpty()) {
            PLATFORM_CONFIG.get(Platform.GOOGLEPLAY).configure(serverClientId, "");
            PLATFORM_CONFIG.get(Platform.GOOGLE_CREDENTIAL).configure(serverClientId, "");
        }
    }

    /**
     * Twitter's consumer key (app id) and secret (api key); Twitter stays unconfigured without both.
     */
    public static void configureTwitter(String consumerKey, String consumerSecret) {
        if (consumerKey != null && !consumerKey.isEmpty() && consumerSecret != null && !consumerSecret.isEmpty()) {
            PLATFORM_CONFIG.get(Platform.TWITTER).configure(consumerKey, consumerSecret);
        }
    }

    /**
     * The Play billing public key configures Google Play purchases.
     */
    public static void initGooglePlay(String key) {
        PURCHASE_PLATFORM_CONFIG.get(Platform.GOOGLEPLAY).configure("", key);
    }

    public static void initHuawei(String key) {
        PURCHASE_PLATFORM_CONFIG.get(Platform.HUAWEI).configure("", key);
    }

    public static void initAmazon() {
        PURCHASE_PLATFORM_CONFIG.get(Platform.AMAZON).configure("", "");
    }

    /**
     * Samsung purchases in the store's sandbox when debugMode is set.
     */
    public static void initSamsung(boolean debugMode) {
        PlatformConfig config = PURCHASE_PLATFORM_CONFIG.get(Platform.SAMSUNG);
        config.extras.put("debugMode", String.valueOf(debugMode));
        config.configure("", "");
    }

    public static void initAptoide(String key) {
        PURCHASE_PLATFORM_CONFIG.get(Platform.APTOIDE).configure("", key);
    }

    public static void initOneStore(String appId, String key) {
        PURCHASE_PLATFORM_CONFIG.get(Platform.ONESTORE).configure(appId, key);
    }

    public static void initDmm() {
        PURCHASE_PLATFORM_CONFIG.get(Platform.DMM).configure("", "");
    }

    public static void initRuStore() {
        PURCHASE_PLATFORM_CONFIG.get(Platform.RUSTORE).configure("", "");
    }
}
