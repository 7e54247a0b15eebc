package com.lanrato.riversdk.intent

import android.app.Activity
import android.content.Intent
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.model.UserInformation

/**
 * Routes the intents the app is opened with. An intent carrying a URI is a deep link: it is kept
 * in UserInformation and handed to the game's ad-channel callback as {type: deep_link, url}.
 */
object IntentRouter {
    private const val TAG = "IntentRouter"

    fun route(activity: Activity?, intent: Intent?, fromLaunch: Boolean) {
        val uri = intent?.data ?: return
        val url = uri.toString()
        LogHelper.i(TAG, "deep link fromLaunch=$fromLaunch url=$url")
        UserInformation.getInstance().setDeepLinkURL(url)
        val callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.AD_CHANNEL)
        if (callback != null) {
            val params = HashMap<String, String>()
            params["type"] = "deep_link"
            params["url"] = url
            callback.onResult(1, params)
        }
    }
}
