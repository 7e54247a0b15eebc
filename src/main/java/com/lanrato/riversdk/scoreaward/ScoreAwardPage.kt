/*
 * Opens the score award web page for an AppScoreBeanItem, either as a WebView taken from a pool or
 * through a WebView activity intent. Both paths build the same URL: the item's scoreAwardUrl with
 * its event, action and popup fields added as query params, then wrapped with public login params.
 * show stores the item that prepare later reads.
 */
package com.lanrato.riversdk.scoreaward

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.core.score.AppScoreBeanItem
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod
import com.lanrato.riversdk.sdkcontext.GlobalContext
import com.lanrato.riversdk.popupscore.PopupWebManager
import com.lanrato.riversdk.webnav.GlobalWebParamsWrapper
import com.lanrato.riversdk.webnav.WebNavigator

/** 商品领取界面 */
object ScoreAwardPage : PopupWebManager() {

    /**
     * Reads the appScoreBean last stored by show, so it opens that item's URL in a separate
     * activity.
     */
    override fun prepare(activity: Activity) {
        val urlWithPublicParams = WebNavigator.buildDirLoginUrlWithPublicParams(
                GlobalWebParamsWrapper.putParams2URL(appScoreBean?.scoreAwardUrl ?: "", buildParams())
        )
        val intent =
                WebNavigator.buildWebViewIntent(
                        activity,
                        urlWithPublicParams,
                        sdkKey,
                        null,
                )
        openWebview(activity, intent, urlWithPublicParams)
    }

    override fun show(context: Context, appScoreBean: AppScoreBeanItem) {
        // Must come before the URL is built, since buildParams reads this field rather than the
        // argument.
        this.appScoreBean = appScoreBean
        val urlWithPublicParams = WebNavigator.buildDirLoginUrlWithPublicParams(
                GlobalWebParamsWrapper.putParams2URL(this.appScoreBean?.scoreAwardUrl ?: "", buildParams())
        )
        val sdkWebView = WebViewPool.getInstance().obtain(context, tagKey, true)
        val gwvJSCallBack: SDKJSMethod = GlobalJSMethod()
        gwvJSCallBack.webView = sdkWebView
        // Registered before loadUrl so the sdkCtrl bridge is in place when the page loads.
        sdkWebView.addJavascriptInterface(gwvJSCallBack, "sdkCtrl")
        sdkWebView.loadUrl(urlWithPublicParams)
    }

    private fun buildParams(): Bundle {
        val paramsBundle = Bundle()
        // When appScoreBean is null, every value is put as null.
        paramsBundle.putString(eventNameKey, appScoreBean?.eventName)
        paramsBundle.putString(eventValueKey, appScoreBean?.eventValue)
        paramsBundle.putString(tcaActionIdKey, appScoreBean?.tcaActionId)
        paramsBundle.putString(actionCreateIdKey, appScoreBean?.actionCreateId)
        paramsBundle.putString(popupTypeKey, appScoreBean?.popupType)
        return paramsBundle
    }

    private val sdkKey: String
        get() {
            return GlobalContext.getInstance().apiKey
        }
}
