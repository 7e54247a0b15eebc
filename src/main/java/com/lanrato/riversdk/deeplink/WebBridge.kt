package com.lanrato.riversdk.deeplink

import android.app.Activity
import android.os.Bundle

import org.json.JSONObject

/**
 * Contract for the web login and bind flows of deep-link handlers.
 */
interface WebBridge {
    /**
     * Starts the web login flow.
     *
     * @param activity 宿主 Activity
     * @param onWebResult Callback invoked with the login result.
     */
    fun webLogin(
        activity: Activity,
        webUrl: String,
        bridgeName: String,
        webParams: Bundle,
        onWebResult: (JSONObject) -> Unit = {}
    )

    /**
     * Starts the web bind flow.
     *
     * @param activity 宿主 Activity
     * @param onWebResult Callback invoked with the bind result.
     */
    fun webBind(
        activity: Activity,
        webUrl: String,
        bridgeName: String,
        webParams: Bundle,
        onWebResult: (JSONObject) -> Unit = {}
    )

    /**
     * Builds the scheme URL for the given deep link.
     */
    fun buildSchemeUrl(deepLink: String): String
}
