/*
 * Turns callback-based requests into suspend functions that return a JSONObject. Each public
 * function suspends in suspendCoroutine and hands its Continuation to requestServer. requestServer
 * fills a RequestBuilder, wraps the continuation in RequestCallback and passes the builder to
 * RequestManager.execute. The caller stays suspended until that callback resumes the continuation.
 * Only the POST overload that takes an Activity sends a context and turns the progress display on.
 */
package com.lanrato.riversdk.core.net

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.request.RequestBuilder
import com.lanrato.riversdk.request.RequestManager
import org.json.JSONObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine

class CoroutineNetRequestUtils {
    companion object{
        suspend fun postRequestServer(url: String?, params:MutableMap<String, String>?, headers: MutableMap<String, String>? = null): JSONObject{
            val jsonObject: JSONObject = suspendCoroutine { cont -> requestServer(null, url, 4, params, headers, false, cont) }
            return jsonObject
        }

        suspend fun postRequestServer(context: Activity?, url: String?, params:MutableMap<String, String>?, headers: MutableMap<String, String>? = null): JSONObject{
            // Unlike the other overloads, this one passes the activity as context and sets
            // showProgress to true.
            val jsonObject: JSONObject = suspendCoroutine { cont -> requestServer(context, url, 4, params, headers, true, cont) }
            return jsonObject
        }

        suspend fun getRequestServer(url: String?, params:MutableMap<String, String>?): JSONObject{
            val jsonObject: JSONObject = suspendCoroutine { cont -> requestServer(null, url, 2, params, null, false, cont) }
            return jsonObject
        }

        /**
         * T is inferred from the caller's suspendCoroutine, which is JSONObject for every call
         * here. The method code (4 or 2) goes to setRequestMethod unchanged.
         */
        private fun <T : Any> requestServer(context: Context?, url: String?, method: Int, params: MutableMap<String, String>?, headers:  MutableMap<String, String>? = null, showProgress: Boolean, cont: Continuation<T>){
            val requestManager = RequestManager.getInstance()
            val builder = RequestBuilder.create()
            builder.setContext(context)
            builder.setShowProgress(showProgress)
            builder.setUrl(url)
            builder.setRequestMethod(method)
            builder.setParams(params)
            builder.setHeaders(headers)
            builder.setCallback(RequestCallback(cont))
            requestManager.execute(builder)
        }
    }

    public open class CoroutineNetException(msg:String): Exception(msg)
}
