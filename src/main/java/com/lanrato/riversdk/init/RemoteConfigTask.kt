/*
 * execute sends one request to the SDK-init URL. On success the reply's "settings" object is
 * flattened into a Bundle of strings and stored. The settings are then reloaded into
 * SDKInformation, and the encryption switch is handed to the NetReqEncryptedInitTask listener.
 * Errors and failures are only logged, and no settings are written.
 */
package com.lanrato.riversdk.init

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.callback.ResponseCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.settings.CloudSettingsStore
import com.lanrato.riversdk.settings.SdkSettingsLoader
import com.lanrato.riversdk.task.JobTask
import com.lanrato.riversdk.urls.UrlPaths
import com.lanrato.riversdk.webresource.RequestSender
import org.json.JSONObject

/**
 * Fetches the game's SDK settings from server 7 (sdkInit), keeps them in the cloud settings store
 * and hands them to SDKInformation and to the encryption switch.
 */
class RemoteConfigTask(private val context: Context) : JobTask(TAG) {

    override fun execute() {
        RequestSender.send(context, UrlPaths.sdkInitUrl, object : ResponseCallback<JSONObject> {
            override fun onSuccess(code: Int, data: JSONObject?) {
                // With no data or no "settings" object, it returns without storing anything or
                // notifying anyone.
                val settings = data?.optJSONObject("settings") ?: return
                val bundle = Bundle()
                for (key in settings.keys()) {
                    // optString renders every value as text, so the number 1 is stored as "1" and
                    // a nested object as its JSON text.
                    bundle.putString(key, settings.optString(key))
                }
                CloudSettingsStore().setBundle(context, bundle)
                SDKInformation.getInstance().onDataReceived(SdkSettingsLoader.loadSettings(context))
                // A missing key gives "", which is still passed to the listener.
                val encrypt = settings.optString("RIVERSDK_SDK_USE_PARAMS_ENCRYPT")
                NetReqEncryptedInitTask.getNetEncryptedReceivedListener().onDataReceived(encrypt)
                LogHelper.i(TAG, "remote settings: ${settings.length()}")
            }

            override fun onError(code: Int, msg: String?) {
                LogHelper.w(TAG, "remote settings error $code $msg")
            }

            override fun onFailure(code: Int, msg: String?) {
                LogHelper.w(TAG, "remote settings failed $code $msg")
            }
        })
    }

    companion object {
        private const val TAG = "RemoteConfigTask"
    }
}
