package com.lanrato.riversdk.request

import android.net.Uri
import com.vk.api.sdk.requests.VKRequest
import org.json.JSONObject

/**
 * A post to the user's VK wall: the message, and as attachments the image link and the local
 * images (by their Uri). The answer is the new post's id.
 */
class ShareRequest(message: String?, imageUrl: String?, attachments: List<Uri>) : VKRequest<Int>("wall.post") {
    init {
        addParam("message", message)
        val all = ArrayList<String>()
        imageUrl?.takeIf { it.isNotEmpty() }?.let { all.add(it) }
        attachments.forEach { all.add(it.toString()) }
        if (all.isNotEmpty()) {
            addParam("attachments", all.joinToString(","))
        }
    }

    override fun parse(response: String): Int {
        val json = JSONObject(response)
        json.optJSONObject("error")?.let { throw IllegalStateException(it.optString("error_msg")) }
        return json.getJSONObject("response").getInt("post_id")
    }
}
