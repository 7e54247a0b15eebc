package com.lanrato.riversdk.functions.facebook.handler

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.share.model.GameRequestContent
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.GameRequestDialog
import com.facebook.share.widget.ShareDialog
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.social.SocialHandler
import com.lanrato.riversdk.listener.SocialListener
import com.lanrato.riversdk.socialmodel.ShareContent

/**
 * Facebook's social side (route /facebook/social): the signed-in player's friends who play the
 * game, game requests to friends, and shares of a link, a text or a photo. The request and share
 * screens answer through the activity result.
 */
class FacebookSocialHandler : SocialHandler() {
    companion object {
        const val TAG = "FacebookSocialHandler"
    }

    private val callbackManager = CallbackManager.Factory.create()

    override fun getName(): String {
        return TAG
    }

    /**
     * Each friend: fbid, inviteToken (the id a request is sent to), name and picture.
     */
    override fun fetchFriends(context: Context?, config: PlatformInfo.PlatformConfig?, listener: SocialListener<Array<Bundle>>) {
        val token = AccessToken.getCurrentAccessToken()
        if (token == null) {
            listener.onFailure(0, "Facebook user not logged in")
            return
        }
        GraphRequest.newMyFriendsRequest(token) { users, response ->
            val error = response.error
            if (error != null || users == null) {
                listener.onFailure(error?.errorCode ?: 0, error?.errorMessage)
                return@newMyFriendsRequest
            }
            listener.onSuccess(Array(users.length()) { i ->
                val user = users.getJSONObject(i)
                val friend = Bundle()
                friend.putString("fbid", user.optString("id"))
                friend.putString("inviteToken", user.optString("id"))
                friend.putString("name", user.optString("name"))
                friend.putString("picture", user.optJSONObject("picture")?.optJSONObject("data")?.optString("url"))
                friend
            })
        }.executeAsync()
    }

    /**
     * A game request to the friends named (none: the user picks them); the result carries requestId
     * and friendsId, the friends it went to.
     */
    override fun sendRequest(activity: Activity, config: PlatformInfo.PlatformConfig?, message: String?, title: String?,
                             friendsInviteToken: Array<String>?, listener: SocialListener<Bundle>) {
        val dialog = GameRequestDialog(activity)
        dialog.registerCallback(callbackManager, answer(listener) { result ->
            val bundle = Bundle()
            bundle.putString("requestId", result.requestId)
            bundle.putStringArrayList("friendsId", ArrayList(result.requestRecipients))
            bundle
        })
        dialog.show(GameRequestContent.Builder().setMessage(message).setTitle(title)
            .setRecipients(friendsInviteToken?.toList()).build())
    }

    /**
     * A link (with the text as its quote), else a photo (with the text as its caption), else the
     * text; the result carries the new post's postId.
     */
    override fun shareContent(activity: Activity, config: PlatformInfo.PlatformConfig?, content: ShareContent, listener: SocialListener<Bundle>) {
        val dialog = ShareDialog(activity)
        dialog.registerCallback(callbackManager, answer(listener) { result ->
            val bundle = Bundle()
            bundle.putString("postId", result.postId)
            bundle
        })
        val image = content.imageUri ?: content.imageUrl?.takeIf { it.isNotEmpty() }?.let { Uri.parse(it) }
        if (content.link.isNullOrEmpty() && image != null) {
            dialog.show(SharePhotoContent.Builder()
                .addPhoto(SharePhoto.Builder().setImageUrl(image).setCaption(content.text).build()).build())
        } else {
            dialog.show(ShareLinkContent.Builder().setContentUrl(content.link?.takeIf { it.isNotEmpty() }?.let { Uri.parse(it) })
                .setQuote(content.text).build())
        }
    }

    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        LogHelper.d(TAG, "onActivityResult requestCode = $requestCode resultCode = $resultCode")
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    private fun <R> answer(listener: SocialListener<Bundle>, toBundle: (R) -> Bundle): FacebookCallback<R> {
        return object : FacebookCallback<R> {
            override fun onSuccess(result: R) {
                listener.onSuccess(toBundle(result))
            }

            override fun onCancel() {
                listener.onCancel()
            }

            override fun onError(error: FacebookException) {
                listener.onFailure(0, error.message)
            }
        }
    }
}
