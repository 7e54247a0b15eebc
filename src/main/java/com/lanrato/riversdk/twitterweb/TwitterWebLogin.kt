/*
 * Runs Twitter login and account binding in a web view and returns the result through the
 * deep-link handler base class. webLogin and webBind each store a callback, then open the web view
 * with a distinct request code and the game's scheme URL. When the activity result arrives, the
 * request code selects the stored callback. The callback decodes the returned string with
 * decodeDataParam and passes either parsed JSON or an error object to callbackSuccessAction.
 * Failures also go through callbackSuccessAction, so callers must check the JSON content to tell
 * success from failure.
 */
package com.lanrato.riversdk.twitterweb

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.webveiew.WebViewActivity
import com.lanrato.riversdk.deeplink.AbstractDeepLinkHandler
import com.lanrato.riversdk.global.login.thirdplat.twitter.weblogin.TWWebContentView
import com.lanrato.riversdk.util.StringUtils
import com.lanrato.riversdk.webnav.WebNavigator
import org.json.JSONException
import org.json.JSONObject

class TwitterWebLogin : AbstractDeepLinkHandler() {

	/**
	 * Only the latest login and bind callbacks are kept. They are not cleared after use, so a
	 * later result with the same request code invokes them again.
	 */
	private var loginCallback: ((String) -> Unit)? = null
	private var bindCallback: ((String) -> Unit)? = null

	override fun webBind(activity: Activity, deepLink:String, url: String, urlParams: Bundle,
						 callbackSuccessAction: (jsonObject: JSONObject) -> Unit) {
		bindCallback = { result ->
			try {
				LogHelper.i("TwitterLoginImpl", "TwitterWebLoginImpl webBind it=$result")
				// An empty decoded result becomes a bind-failed error object built with
				// errorResult(0, ...), not a thrown exception.
				if (StringUtils.isEmpty(result)) {
					callbackSuccessAction(errorResult(0, ResourceUtils.getString(activity, "r1_sdk_bind_failed")))
				} else {
					callbackSuccessAction(JSONObject(result))
				}
			} catch (exception: JSONException) {
				LogHelper.e("TwitterWebLoginImpl webBind JSONException=$exception")
				val bindFailed = ResourceUtils.getString(activity, "r1_sdk_bind_failed")
				// Malformed JSON is reported the same way, with the exception text appended to the
				// localized message.
				callbackSuccessAction(errorResult(0, "$bindFailed:'$exception'"))
			}
		}
		launchWebView(activity, url, urlParams, deepLink, TW_BIND_RESULT_REQUEST_CODE)
	}

	override fun webLogin(activity: Activity, deepLink:String, url: String, urlParams: Bundle, callbackSuccessAction: (jsonObject: JSONObject) -> Unit) {
		loginCallback = { result ->
			try {
				LogHelper.i("TwitterLoginImpl", "TwitterWebLoginImpl webLogin it=$result")
				if (StringUtils.isEmpty(result)) {
					callbackSuccessAction(errorResult(0, ResourceUtils.getString(activity, "r1_sdk_login_failed")))
				} else {
					callbackSuccessAction(JSONObject(result))
					// After a successful login, the starting activity is finished only when it is
					// a WebViewActivity. Failures leave it open.
					val webViewActivity = activity as? WebViewActivity
					webViewActivity?.finish()
				}
			} catch (exception: JSONException) {
				LogHelper.e("TwitterWebLoginImpl webLogin JSONException=$exception")
				callbackSuccessAction(errorResult(0, "${ResourceUtils.getString(activity, "r1_sdk_login_failed")}:'$exception'"))
			}
		}
		launchWebView(activity, url, urlParams, deepLink, TW_LOGIN_RESULT_REQUEST_CODE)
	}

	private fun launchWebView(activity: Activity, url: String, urlParams: Bundle, deepLink:String, requestCode: Int) {
		WebNavigator.startWebViewForResult(
			activity,
			buildWebUrl(url, deepLink, urlParams),
			TWWebContentView::class.java.name,
			Bundle(2).apply {
				putString(GAME_DEEP_LINK_KEY, buildSchemeUrl(deepLink))
			},
			requestCode
		)
	}

	override fun buildSchemeUrl(deepLink: String): String {
		return "$deepLink://$TWITTER_HOST"
	}

	override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
		when (requestCode) {
			TW_LOGIN_RESULT_REQUEST_CODE -> {
				// A missing intent or extra is decoded as an empty string, which the stored
				// callback reports as a failure. resultCode is not checked, and other request
				// codes are ignored.
				loginCallback?.invoke(decodeDataParam(data?.getStringExtra(TW_WEB_DEEP_LINK_KEY) ?: ""))
			}
			TW_BIND_RESULT_REQUEST_CODE -> {
				bindCallback?.invoke(decodeDataParam(data?.getStringExtra(TW_WEB_DEEP_LINK_KEY) ?: ""))
			}
		}
	}

	companion object {
		/**
		 * The two request codes keep login and bind results apart in onActivityResult.
		 */
		private const val TW_LOGIN_RESULT_REQUEST_CODE = 14138
		private const val TW_BIND_RESULT_REQUEST_CODE = 14139
		private const val TWITTER_HOST = "riversdk_twitter"

		const val TW_WEB_DEEP_LINK_KEY = "KEY_TW_WEB_DEEP_LINK"
		const val GAME_DEEP_LINK_KEY = "KEY_GAME_DEEP_LINK"
	}
}
