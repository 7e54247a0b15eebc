/*
 * Signs a player in with Twitter through the Twitter kit's auth client. initAuth runs first: it
 * initializes the kit, using the config's app id as the consumer key and its api key as the
 * secret. authorize opens the sign-in screen with a lazily created client. onActivityResult must
 * be forwarded to that same client so it can finish and call back; the callback fills the Bundle
 * for the listener.
 */
package com.lanrato.riversdk.functions.twitter.handler

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.auth.AuthHandler
import com.lanrato.riversdk.r1.listener.AuthListener
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient

/**
 * Twitter sign-in (route /twitter/auth): the Twitter sign-in screen answers through the activity
 * result; the listener gets userId, accessToken, tokenSecret and name. A user who backs out is a
 * failure, as Twitter reports it.
 */
class TwitterAuthHandlder : AuthHandler() {
    companion object {
        const val TAG = "TwitterAuthHandler"
    }

    /**
     * Created on first use and kept per handler, so the instance that started authorize is the one
     * that receives onActivityResult.
     */
    private val authClient by lazy { TwitterAuthClient() }

    override fun getName(): String {
        return TAG
    }

    /**
     * Twitter starts with the configured consumer key (app id) and secret (api key).
     */
    override fun initAuth(context: Context?, config: PlatformInfo.PlatformConfig?, listener: AuthListener<Int>?) {
        // A null config returns before the listener is called. A null context skips only the kit's
        // initialization, and the listener still gets 1.
        config ?: return
        context?.let {
            Twitter.initialize(TwitterConfig.Builder(it).twitterAuthConfig(TwitterAuthConfig(config.appId, config.apiKey)).build())
        }
        listener?.onSuccess(1)
    }

    override fun authorize(activity: Activity, config: PlatformInfo.PlatformConfig?, authType: Int, extras: Bundle?, listener: AuthListener<Bundle>?) {
        LogHelper.d(TAG, "auth type = $authType")
        // config is not read here, because the keys were already given to the kit in initAuth.
        listener ?: return
        authClient.authorize(activity, object : Callback<TwitterSession>() {
            override fun success(result: Result<TwitterSession>) {
                val session = result.data
                val bundle = Bundle()
                // The numeric user id is sent as a string. Both the token and its secret are
                // passed on, because a Twitter token is used together with its secret.
                bundle.putString("userId", session.userId.toString())
                bundle.putString("accessToken", session.authToken.token)
                bundle.putString("tokenSecret", session.authToken.secret)
                bundle.putString("name", session.userName)
                listener.onSuccess(bundle)
            }

            // Every TwitterException ends as code 0 with its message; this handler never calls
            // onCancel.
            override fun failure(exception: TwitterException) {
                listener.onFailure(0, exception.message)
            }
        })
    }

    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        authClient.onActivityResult(requestCode, resultCode, data)
    }
}
