/*
 * Posts a share as a tweet. shareContent uses the kit's active session when there is one.
 * Otherwise it signs in first with its own lazily made auth client and continues to tweet from
 * that callback. onActivityResult must be forwarded to that same client for the sign-in to finish.
 * tweet builds the status text, picks an image, sends both through an API client bound to the
 * session, and reports the new tweet's id or the error.
 */
package com.lanrato.riversdk.functions.twitter.handler

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.social.SocialHandler
import com.lanrato.riversdk.listener.SocialListener
import com.lanrato.riversdk.socialmodel.ShareContent
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterApiClient
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import com.twitter.sdk.android.core.models.Tweet

/**
 * Twitter's social side (route /twitter/social): a share tweets the text and link (with the image,
 * if any) as the signed-in user, signing in first when no one is; the sign-in screen answers
 * through the activity result.
 */
class TwitterSocialHandler : SocialHandler() {
    companion object {
        const val TAG = "TwitterSocialHandler"
    }

    private val authClient by lazy { TwitterAuthClient() }

    override fun getName(): String {
        return TAG
    }

    override fun shareContent(activity: Activity, config: PlatformInfo.PlatformConfig?, content: ShareContent, listener: SocialListener<Bundle>) {
        // An active session skips the sign-in screen, so this path involves no activity result.
        val session = TwitterSession.getActiveSession()
        if (session != null) {
            tweet(session, content, listener)
            return
        }
        // The session from this callback is used directly for the tweet; a sign-in failure is code
        // 0, and nothing is posted.
        authClient.authorize(activity, object : Callback<TwitterSession>() {
            override fun success(result: Result<TwitterSession>) {
                tweet(result.data, content, listener)
            }

            override fun failure(exception: TwitterException) {
                listener.onFailure(0, exception.message)
            }
        })
    }

    /**
     * The result carries the new tweet's id as postId.
     */
    private fun tweet(session: TwitterSession, content: ShareContent, listener: SocialListener<Bundle>) {
        // Text and link are joined by a newline, dropping any that is null or empty. For example,
        // text "Hi" with link L gives "Hi\nL", only a link gives L alone, and neither gives an
        // empty status.
        val status = listOfNotNull(content.text, content.link).filter { it.isNotEmpty() }.joinToString("\n")
        // An image Uri takes priority over the image URL; with an empty or missing URL and no Uri,
        // image is null and the tweet carries no image.
        val image = content.imageUri ?: content.imageUrl?.takeIf { it.isNotEmpty() }?.let { Uri.parse(it) }
        TwitterApiClient(session).statusesService.update(status, image, object : Callback<Tweet>() {
            override fun success(result: Result<Tweet>) {
                val bundle = Bundle()
                // The tweet id is numeric and is passed to the listener as a string.
                bundle.putString("postId", result.data.id.toString())
                listener.onSuccess(bundle)
            }

            override fun failure(exception: TwitterException) {
                listener.onFailure(0, exception.message)
            }
        })
    }

    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        // Logged because results for every request code pass through here; the auth client acts
        // only on its own.
        LogHelper.d(TAG, "onActivityResult requestCode = $requestCode resultCode = $resultCode")
        authClient.onActivityResult(requestCode, resultCode, data)
    }
}
