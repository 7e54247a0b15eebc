/*
 * Shares text, links and images to VK through VkSdkManager, logging in first when the VK SDK has
 * no session. The login result comes back through this handler's onActivityResult, and the login
 * callback then resumes the share. VkShareCallback maps the VK API result onto SocialListener.
 */
package com.lanrato.riversdk.functions.vk.handler

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.callback3.ResultCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.social.SocialHandler
import com.lanrato.riversdk.functions.vk.VkSdkManager
import com.lanrato.riversdk.vk.VkLoginToken
import com.lanrato.riversdk.listener.SocialListener
import com.lanrato.riversdk.socialmodel.ShareContent
import com.lanrato.riversdk.util.StringUtils
import com.vk.api.sdk.VK
import com.vk.api.sdk.VKApiCallback

class VkSocialHandler : SocialHandler() {
    companion object {
        private const val TAG = "VkSocialHandler"
    }

    override fun getName(): String {
        return "vkSocial"
    }


    override fun init(context: Context?) {
        LogHelper.i(TAG, "init")
        // Registers the expiry handler. VkSdkManager.initialize does not use the app id, so the
        // empty value has no effect.
        context?.let { VkSdkManager.initialize(it, "") }
    }


    override fun shareContent(activity: Activity, socialInfo: PlatformInfo.PlatformConfig, content: ShareContent, listener: SocialListener<Bundle>) {
        // With no session, VkSdkManager.login skips its cache and launches VKActivity, so the
        // share runs only after onActivityResult delivers a successful login. A failed login
        // passes on its code and message, and a null message becomes the text "null".
        if (!VK.isLoggedIn()) {
            LogHelper.d(TAG, "vk没有登录，需要登录之后再分享")
            VkSdkManager.login(activity, object : ResultCallback<VkLoginToken> {
                override fun onSuccess(loginToken: VkLoginToken?) {
                    LogHelper.d(TAG, "vk登录成功，开始分享")
                    shareAfterLogin(activity, content, listener)
                }

                override fun onFailed(errCode: Int, errMsg: String?) {
                    listener.onFailure(errCode, errMsg.toString())
                }

            })
        } else {
            LogHelper.d(TAG, "vk已经登录，执行分享")
            shareAfterLogin(activity, content, listener)
        }
    }

    private fun shareAfterLogin(activity: Activity, shareContent: ShareContent, listener: SocialListener<Bundle>) {
        // Text and link become one message; text "Hi" and link "u" give "Hi", a newline, then "u".
        VkSdkManager.share(VkSdkManager.joinMessageAndLink(shareContent.text,
            shareContent.link),
            shareContent.imageUri,
            shareContent.imageUrl,
            VkShareCallback(listener))
    }


    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        LogHelper.d(VkAuthHandler.TAG, "onActivityResult requestCode = $requestCode resultCode = $resultCode data = ${StringUtils.objectToString(data)}")
        VkSdkManager.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The Int result from the VK API is discarded. Success reports an empty Bundle, and fail
     * reports code -1 with the exception message.
     */
    private class VkShareCallback(private val listener: SocialListener<Bundle>?) : VKApiCallback<Int> {
        override fun fail(error: Exception) {
            listener?.onFailure(-1, error.message.toString())
        }

        override fun success(result: Int) {
            listener?.onSuccess(Bundle())
        }

    }
}
