/*
 * Base class for web score popups. Subclasses implement prepare and show, while this class
 * supplies two shared steps. openWebview launches a prepared webview intent, but only when the
 * intent exists and the given activity is still the current one, and it packs transparent,
 * toolbar-less options and cache flags into the extras. handleRateJson turns the page's JSON reply
 * into a native rate flow: it reads the type and event fields with defaults and passes them to
 * RateDispatcher with the publish store and package name from SDKInformation.
 */
package com.lanrato.riversdk.popupscore

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.score.AppScoreBeanItem
import com.lanrato.riversdk.core.score.rate.RateProcessor
import com.lanrato.riversdk.core.webveiew.model.WebviewOptions
import com.lanrato.riversdk.rate.RateDispatcher
import com.lanrato.riversdk.scoremodel.ScoreEventParams
import org.json.JSONObject

/**
 * 网页评分弹窗管理基类
 */
abstract class PopupWebManager {

    val TAG_WEBVIEW = "TAG_SCORE_WBVIEW"

    /**
     * 当前该评分web评分 待处理结果返回bean
     */
    var appScoreBean: AppScoreBeanItem? = null

    /**
     * 应用内评分后引导应用商店评分 配置类型值
     */
    val typeAppAndStore = "1"

    // 仅应用内评分
    val typeInApp = "2"

    // 仅应用商店评分
    val typeInStore = "3"

    /**
     * 弹窗类型
     */
    val KEY_POPUP_TYPE = "popupType"

    //json解析 字段

    val KEY_TYPE = "type"

    /**
     * This and the following keys name the reply fields copied into ScoreEventParams, together
     * with KEY_POPUP_TYPE.
     */
    val KEY_EVENT_NAME = "eventName"

    val KEY_EVENT_VALUE = "eventValue"

    val KEY_TCA_ACTION_ID = "tcaActionId"

    val KEY_ACTION_CREATE_ID = "actionCreateId"

    /**
     * 准备网页评分
     *
     * @param activity
     */
    abstract fun prepare(activity: Activity)

    /**
     * 展示网页评分
     *
     * @param context
     * @param appScoreBean
     */
    abstract fun show(context: Context, appScoreBean: AppScoreBeanItem)

    /**
     * 实际真正的打开弹框方法
     *
     * @param gameActivity
     * @param webviewIntent
     * @param url
     */
    fun openWebview(
        gameActivity: Activity?,
        webviewIntent: Intent?,
        url: String?
    ) {
        if (webviewIntent == null) {
            LogHelper.w("PopupManager", "webviewIntent is Null. cant show popup window!")
            return
        }
        // This is an identity check. If the user has already left the given activity, nothing is
        // launched. When both sides are null the check passes, and the safe calls below then skip
        // the launch.
        if (RiverSDKApplicationProxy.getCurrentActivity() !== gameActivity) {
            LogHelper.w(
                "PopupManager",
                "current activity is not the game activity. cant show popup window!"
            )
            return
        }
        val webviewOptions = WebviewOptions()
        webviewOptions.isTransparent = true
        webviewOptions.isHideToolbar = true
        // The same hide animation is used here as the webview's exit animation and below as the
        // outgoing transition.
        webviewOptions.exitAnimId =
            ResourceUtils.getAnimId(gameActivity, "r1_webview_hide_anim")
        val bundle = Bundle()
        bundle.putParcelable("WEBVIEW_OPTIONS", webviewOptions)
        bundle.putString("URL", url)
        webviewIntent.putExtras(bundle)
        // These flags go in as separate extras next to the options bundle, so the webview screen
        // must read both.
        webviewIntent.putExtra("URL_PRELOADED", true)
        webviewIntent.putExtra("USE_WEBVIEW_CACHE", true) // 使用缓存
        webviewIntent.putExtra("WEBVIEW_TAG", TAG_WEBVIEW)
        gameActivity?.startActivity(webviewIntent)
        gameActivity?.overridePendingTransition(
            ResourceUtils.getAnimId(gameActivity, "r1_webview_enter_anim"),
            ResourceUtils.getAnimId(gameActivity, "r1_webview_hide_anim")
        )
    }

    /**
     * 根据网页返回的json 调起对应的商店或sdk评分
     *
     * @param activity
     * @param jsonObject
     */
    fun handleRateJson(
        activity: Activity,
        jsonObject: JSONObject
    ) {
        // A missing type defaults to "1". Any unknown value, such as "4", falls to the else branch
        // and also gives APP_RATE_WITH_STORE_RATE.
        val type = jsonObject.optString(KEY_TYPE, "1")
        val rateType: RateProcessor.RateProcess = when (type) {
            typeAppAndStore -> {
                RateProcessor.RateProcess.APP_RATE_WITH_STORE_RATE
            }
            typeInApp -> {
                RateProcessor.RateProcess.IN_APP_RATE_ONLY
            }
            typeInStore -> {
                RateProcessor.RateProcess.IN_STORE_RATE_ONLY
            }
            else -> {
                RateProcessor.RateProcess.APP_RATE_WITH_STORE_RATE
            }
        }
        // Missing fields become empty strings rather than nulls.
        val params = ScoreEventParams(
            jsonObject.optString(KEY_EVENT_NAME, ""),
            jsonObject.optString(KEY_EVENT_VALUE, ""),
            jsonObject.optString(KEY_TCA_ACTION_ID, ""),
            jsonObject.optString(KEY_ACTION_CREATE_ID, ""),
            jsonObject.optString(KEY_POPUP_TYPE, "")
        )
        // Unlike PopupRateHandler, the package name comes from SDKInformation, not from the
        // activity.
        RateDispatcher.dispatch(
            activity,
            SDKInformation.getInstance().getPublishStore(),
            rateType,
            SDKInformation.getInstance().getPackageName(),
            params
        )
    }
}
