// Stand-in for the VK SDK's entry point (com.vk.api.sdk.VK), a sign-in and social service that is
// not here and not on Maven Central. Its login plays the VK sign-in screen: the device's VK user
// signs in (a new access token each time) unless userCancels plays a user who backs out; execute
// plays the VK API for the requests the app sends, answering from what the request carries.
package com.vk.api.sdk

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.app.ActivityOptionsCompat
import com.vk.api.sdk.auth.VKAccessToken
import com.vk.api.sdk.auth.VKAuthenticationResult
import com.vk.api.sdk.auth.VKScope
import com.vk.api.sdk.exceptions.VKAuthException
import com.vk.api.sdk.requests.VKRequest
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

object VK {
    const val USER_ID = 70717001L

    @JvmField
    @Volatile
    var userCancels = false

    @Volatile
    private var token: VKAccessToken? = null
    private val expiredHandlers = CopyOnWriteArrayList<VKTokenExpiredHandler>()
    private val postIds = AtomicInteger()

    fun login(activity: ComponentActivity, callback: (VKAuthenticationResult) -> Unit): ActivityResultLauncher<Collection<VKScope>> {
        return object : ActivityResultLauncher<Collection<VKScope>>() {
            override fun launch(input: Collection<VKScope>, options: ActivityOptionsCompat?) {
                if (userCancels) {
                    callback(VKAuthenticationResult.Failed(VKAuthException(0, null, true)))
                    return
                }
                val t = VKAccessToken(USER_ID, UUID.randomUUID().toString(), null, null, null, null)
                token = t
                callback(VKAuthenticationResult.Success(t))
            }

            override fun unregister() {}

            override fun getContract(): ActivityResultContract<Collection<VKScope>, *> {
                throw UnsupportedOperationException("the VK sign-in screen is played by the stand-in")
            }
        }
    }

    fun addTokenExpiredHandler(handler: VKTokenExpiredHandler) {
        expiredHandlers.add(handler)
    }

    fun removeTokenExpiredHandler(handler: VKTokenExpiredHandler) {
        expiredHandlers.remove(handler)
    }

    fun isLoggedIn(): Boolean = token != null

    fun logout() {
        token = null
    }

    /**
     * A request needs a signed-in user (else the token-expired handlers hear of it and the call
     * fails); the answer is the request's own parse of what the API returns for it.
     */
    fun <T> execute(request: VKRequest<T>, callback: VKApiCallback<T>) {
        if (token == null) {
            expiredHandlers.forEach { it.onTokenExpired() }
            callback.fail(IllegalStateException("user authorization failed"))
            return
        }
        val answer = when (request.method) {
            "wall.post" -> "{\"response\":{\"post_id\":${postIds.incrementAndGet()}}}"
            else -> "{\"error\":{\"error_code\":3,\"error_msg\":\"Unknown method passed\"}}"
        }
        try {
            callback.success(request.parse(answer))
        } catch (e: Exception) {
            callback.fail(e)
        }
    }
}
