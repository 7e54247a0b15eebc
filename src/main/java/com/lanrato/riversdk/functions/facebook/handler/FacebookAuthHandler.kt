/*
 * Signs the player in with Facebook. initAuth sets the app id and starts the Facebook SDK.
 * authorize registers the result callback and opens the login screen with the public profile and
 * friends permissions. onActivityResult hands the screen's result to the CallbackManager, which
 * then calls the registered callback, so the host must forward activity results here or the
 * listener never hears back.
 */
package com.lanrato.riversdk.functions.facebook.handler

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.Profile
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.auth.AuthHandler
import com.lanrato.riversdk.r1.listener.AuthListener

/**
 * Facebook sign-in (route /facebook/auth): the Facebook login screen answers through the activity
 * result; the listener gets fbid (also userId), accessToken, name and picture.
 */
class FacebookAuthHandler : AuthHandler() {
    companion object {
        const val TAG = "FacebookAuthHandler"
        private val PERMISSIONS = listOf("public_profile", "user_friends")
    }

    /**
     * One manager per handler, shared by the login callback registration and onActivityResult.
     */
    private val callbackManager = CallbackManager.Factory.create()

    override fun getName(): String {
        return TAG
    }

    /**
     * The SDK starts with the configured app id.
     */
    override fun initAuth(context: Context?, config: PlatformInfo.PlatformConfig?, listener: AuthListener<Int>?) {
        // Without a config nothing starts and the listener is never called. A null context sets
        // the app id but skips SDK initialization, and 1 is still reported to the listener.
        config ?: return
        FacebookSdk.setApplicationId(config.appId)
        context?.let { FacebookSdk.sdkInitialize(it) }
        listener?.onSuccess(1)
    }

    override fun authorize(activity: Activity, config: PlatformInfo.PlatformConfig?, authType: Int, extras: Bundle?, listener: AuthListener<Bundle>?) {
        LogHelper.d(TAG, "auth type = $authType")
        // With no listener there is no one to answer, so the login screen is not opened.
        listener ?: return
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                // The current profile may not be loaded yet. In that case name and picture are
                // null, while the ids and token are still set.
                val profile = Profile.getCurrentProfile()
                val bundle = Bundle()
                bundle.putString("fbid", result.accessToken.userId)
                bundle.putString("userId", result.accessToken.userId)
                bundle.putString("accessToken", result.accessToken.token)
                bundle.putString("name", profile?.name)
                // Asks for a picture URI sized 200 by 200 pixels.
                bundle.putString("picture", profile?.getProfilePictureUri(200, 200)?.toString())
                listener.onSuccess(bundle)
            }

            override fun onCancel() {
                listener.onCancel()
            }

            override fun onError(error: FacebookException) {
                // Login errors report code 0 and the library's message, which may be null.
                listener.onFailure(0, error.message)
            }
        })
        try {
            LoginManager.getInstance().logInWithReadPermissions(activity, PERMISSIONS)
        } catch (e: FacebookException) {
            // A login call that throws at once is reported the same way as a callback error.
            listener.onFailure(0, e.message)
        }
    }

    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }
}
