package com.lanrato.riversdk.config;

import com.lanrato.riversdk.urls.UrlPaths;

/**
 * The SDK's default page addresses, on the servers of the shipped server settings.
 */
public class UrlConfig {

    public static class ConfigDefaults {
        /** The FAQ and support list (page server). */
        public static String getFaqUrl() {
            return UrlPaths.INSTANCE.getSupportListUrl();
        }

        /** The direct-login page (account server), which signs the user in and forwards. */
        public static String getDirLoginUrl() {
            return UrlPaths.INSTANCE.getDirLoginUrl();
        }

        /** The completion page (account server) that forwards to a page needing user data. */
        public static String getCompleteInfoUrl() {
            return UrlPaths.INSTANCE.getCompletionUrl();
        }

        /** The page where the user fills in profile data. */
        public static String getWriterUserInfoUrl() {
            return UrlPaths.INSTANCE.getRegistProfileUrl();
        }

        /** The store's select page, used when no valid transfer page is configured. */
        public static String getDefaultSelectPageUrl() {
            return UrlPaths.INSTANCE.getStoreSelectUrl();
        }

        /** The transfer page of the external-content-link flow when the settings name none: the select page. */
        public static String getDefaultTransferPage() {
            return UrlPaths.INSTANCE.getStoreSelectUrl();
        }

        /** The store's pay page, used when no valid third-party page is configured. */
        public static String getDefaultThirdUrl() {
            return UrlPaths.INSTANCE.getStorePayUrl();
        }
    }
}
