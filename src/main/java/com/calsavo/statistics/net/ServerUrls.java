/*
 * Builds the client log endpoint, reading the base URL from configuration on first use and caching
 * it in a shared static field.
 */
package com.calsavo.statistics.net;

import android.content.Context;
import android.text.TextUtils;

import com.calsavo.statistics.util.ConfigReader;

public class ServerUrls {
    public static volatile String baseUrl;
    public static String LOG_CLIENT_URL(Context context){
        if (TextUtils.isEmpty(baseUrl)){
            baseUrl = ConfigReader.getBaseUrl(context);
        }
        return baseUrl+"/log/client";
    }
}
