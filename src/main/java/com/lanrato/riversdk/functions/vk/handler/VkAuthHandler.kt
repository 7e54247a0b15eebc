/*
 * Adapts VkSdkManager to the AuthHandler interface. initAuth sets up the manager, authorize starts
 * a VK login or a logout depending on the auth type, and onActivityResult forwards activity
 * results so a pending login can finish. VkAuthCallback turns the manager's VkLoginToken result
 * into the Bundle that AuthListener receives.
 */
package com.lanrato.riversdk.functions.vk.handler

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.callback3.ResultCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.auth.AuthHandler
import com.lanrato.riversdk.functions.vk.VkSdkManager
import com.lanrato.riversdk.r1.listener.AuthListener
import com.lanrato.riversdk.vk.VkLoginToken
import com.lanrato.riversdk.util.StringUtils

class VkAuthHandler : AuthHandler() {
    companion object {
        const val TAG = "VKAuthHandler"
    }


    override fun getName(): String {
        return TAG
    }


    override fun init(context: Context?) {

    }

    override fun initAuth(context: Context?, socialInfo: PlatformInfo.PlatformConfig?, listener: AuthListener<Int>?) {
        LogHelper.i(TAG, "init config = ${StringUtils.objectToString(socialInfo)}")

        // With no config, nothing is set up and the listener is never called. A null context skips
        // setup but still reports success with 1.
        socialInfo ?: return
        context?.let { VkSdkManager.initialize(it, socialInfo.appId) }
        listener?.onSuccess(1)
    }


    override fun authorize(activity: Activity, socialInfo: PlatformInfo.PlatformConfig?, authType: Int, listener: AuthListener<Bundle>?) {
        authorize(activity, socialInfo, authType, Bundle(), listener)
    }

    override fun authorize(
        activity: Activity,
        socialInfo: PlatformInfo.PlatformConfig?,
        authType: Int,
        extras: Bundle?,
        listener: AuthListener<Bundle>?
    ) {
        LogHelper.d(TAG, "auth type = $authType config = ${StringUtils.objectToString(socialInfo)}")
        // Nothing happens when listener is null, not even logout. Type 0 starts a login, type 1
        // logs out without calling the listener, and any other value is ignored.
        listener?.let {
            when (authType) {
                0 -> {
                    authorizeWithVk(activity, it)
                }
                1 -> {
                    VkSdkManager.logout()
                }
            }
        }
    }

    private fun authorizeWithVk(activity: Activity, listener: AuthListener<Bundle>) {
        VkSdkManager.login(activity, VkAuthCallback(listener))
    }



    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        LogHelper.d(TAG, "onActivityResult requestCode = $requestCode resultCode = $resultCode data = ${StringUtils.objectToString(data)}")
        // Passes the result to VkSdkManager, which completes the callback stored by
        // authorizeWithVk.
        VkSdkManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun release(context: Context?) {
        // Removes the expiry handler that initAuth registered through VkSdkManager.initialize.
        VkSdkManager.unregisterTokenExpiredHandler()
    }


    class VkAuthCallback(private val listener: AuthListener<Bundle>) : ResultCallback<VkLoginToken> {

        override fun onSuccess(loginToken: VkLoginToken?) {
            LogHelper.d(TAG, "vkAuth onSuccess loginToken = " + (if (loginToken != null) "***" else "null"))
            val bundle = Bundle()
            // Only accessToken and userId are passed on. A null token gives an empty Bundle, which
            // is still reported as success.
            if (loginToken != null) {
                bundle.putString("accessToken", loginToken.accessToken)
                bundle.putString("userId", loginToken.userId)
            }
            listener.onSuccess(bundle)
        }

        override fun onFailed(errCode: Int, errMsg: String?) {
            // The codes come straight from VkSdkManager: 0 for a cancelled login and -1 for any
            // other failure.
            listener.onFailure(errCode, errMsg)
        }

    }
}
