/*
 * Holds the popup score configuration and turns a scoring trigger into either a web popup or a
 * handler chain. setConfig parses the server's JSON array and keeps it in memory and in shared
 * preferences only when it is valid. loadConfig reuses the in-memory copy and re-reads the stored
 * JSON whenever that copy is missing or invalid. showPopupScore picks the first bean whose
 * tcaActionId matches, then hands web beans to the registered PopupWebManager or runs a ScoreChain
 * for the other types. The shared scoreDialogShowing flag blocks a second chain until
 * FinishListener clears it.
 */
package com.lanrato.riversdk.popupscore

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.score.AppScoreBeanItem
import com.lanrato.riversdk.core.score.PopupScoreConfig
import com.lanrato.riversdk.scoremodel.ScoreDialogParams
import com.lanrato.riversdk.utils.GsonProvider
import com.lanrato.riversdk.utils.SharedPrefsUtils
import com.lanrato.riversdk.utils.StringUtils
import org.json.JSONArray
import java.util.HashMap

object PopupScoreManager {

    const val TAG = "PopupScoreManager"

    /**
     * 网页评分管理
     */
    var webManager: PopupWebManager? = null
        /**
         * Only setPopupScoreWebManager can replace this. While it is null, web beans reach the
         * call at 234 and are skipped with no error.
         */
        private set

    private const val SP_STORAGE_NAME = "RIVERSDK_POPUP_SCORE_SP_STORAGE"

    /**
     * In-memory cache of the parsed config. Null means it was never loaded, was cleared, or failed
     * to parse.
     */
    private var config: PopupScoreConfig? = null

    /**
     * 当前是否在展示评分弹框，用来防止二次弹框
     */
    private var scoreDialogShowing = false

    fun setPopupScoreWebManager(popupScoreWebManager: PopupWebManager) {
        webManager = popupScoreWebManager
    }

    /**
     * Resets all three pieces of state together: the cache, the showing flag and the stored JSON.
     * A dialog that is still flagged as showing is therefore released too.
     */
    fun clearConfig(context: Context) {
        config = null
        scoreDialogShowing = false
        SharedPrefsUtils.remove(context, SP_STORAGE_NAME, "PREF_POPUP_SCORE_CONFIG")
    }

    private fun loadConfig(context: Context): PopupScoreConfig? {
        // After a process restart the cache is null, so the first call rebuilds it from shared
        // preferences.
        if (config == null || !config!!.isValid) {
            val configJson = readConfigJson(context)
            config = parseConfig(configJson)
            // Storage is cleared only when the stored JSON is empty. Stored JSON that cannot be
            // parsed is kept and re-parsed on every later call.
            if (config == null && StringUtils.isEmpty(configJson)) { //如果无法获得 并且当前本地SP无配置 则清空配置
                clearConfig(context)
            }
        }
        return config
    }

    fun setConfig(context: Context, appPopupScore: JSONArray?) {
        LogHelper.d(TAG, "setSDKPopupScoreConfig context=$context appPopupScore=$appPopupScore")
        // A null array leaves both the current cache and the stored JSON untouched.
        if (appPopupScore == null) {
            return
        }
        val configJson = appPopupScore.toString()
        // The cache is replaced before validation, so invalid input drops the previous config
        // rather than keeping it.
        config = parseConfig(configJson)
        //清空配置
        if (config == null || !config!!.isValid) {
            clearConfig(context)
            LogHelper.i(
                "GameReviewManager",
                "get Review Config Success,But invalid! remove config!"
            )
            return
        }
        //存储本地配置
        saveConfigJson(context, appPopupScore.toString())
    }

    private fun readConfigJson(context: Context): String {
        return SharedPrefsUtils.getString(
            context, SP_STORAGE_NAME, "PREF_POPUP_SCORE_CONFIG", ""
        )
    }

    private fun saveConfigJson(context: Context, configJson: String) {
        SharedPrefsUtils.putString(
            context, SP_STORAGE_NAME, "PREF_POPUP_SCORE_CONFIG", configJson
        )
    }

    /**
     * 解析弹窗配置Json
     *
     * @param configStr 评分配置json字符串
     */
    private fun parseConfig(configStr: String): PopupScoreConfig? {
        // Empty input returns null without calling Gson.
        if (StringUtils.isEmpty(configStr)) {
            return null
        }
        // Any exception thrown while parsing is logged and turned into null.
        return try {
            GsonProvider.getGson()
                .fromJson(configStr, PopupScoreConfig::class.java)
        } catch (e: Exception) {
            LogHelper.w(TAG, "parsePopupScoreConfig error:" + e.message)
            null
        }
    }

    /**
     * 评分弹框
     *
     * @param activity                   当前hostActivity
     * @param eventName                  事件名称
     * @param eventValue                 事件值
     * @param tcaActionId                自动评分的第三方id
     */
    fun showPopupScore(
        activity: Activity?, eventName: String, eventValue: String, tcaActionId: Int
    ) {
        LogHelper.d(
            TAG,
            "tcaShowPopupScoreDialog activity=$activity eventName=$eventName eventValue=$eventValue tcaActionId=$tcaActionId"
        )
        if (activity == null) {
            LogHelper.w(TAG, "tcaShowPopupScoreDialog activity为空请重试！")
            return
        }
        val context = activity.applicationContext
        val popupScoreConfig = loadConfig(context)
        if (popupScoreConfig == null || !popupScoreConfig.isValid) {
            LogHelper.w(TAG, "tcaShowPopupScoreDialog 后端返回TCA配置信息未开启或无效！")
            return
        }
        // A bean's tcaActionId string is parsed to an Int. A null id counts as "0", so it matches
        // a trigger of 0. A non-numeric id such as "abc" parses to null and never matches.
        val bean = popupScoreConfig.firstOrNull { (it.tcaActionId ?: "0").toIntOrNull() == tcaActionId }//只监听TcaActionId
        if (bean == null) {
            LogHelper.w(TAG, "tcaShowPopupScoreDialog 未匹配到tcaActionId:$tcaActionId！")
            return
        }
        // The web path neither checks nor sets scoreDialogShowing, so web popups are not blocked
        // by a running chain.
        if (bean.isPopupTypeWeb()) {
            if (StringUtils.isEmpty(bean.scoreAwardUrl)) {
                LogHelper.e(TAG, "tcaShowPopupScoreDialog 网页评分评分链接为空！")
                return
            }
            webManager?.show(activity, bean)
            LogHelper.w(TAG, "tcaShowPopupScoreDialog 打开网页评分！")
        } else {
            // A missing showInfo blocks both the SDK and store types here, even though the store
            // handler only passes showInfo into its tracking call.
            if (bean.showInfo == null || scoreDialogShowing) {
                LogHelper.w(TAG, "tcaShowPopupScoreDialog 评分文案相关信息为空，或者当前正在显示！")
                return
            }
            // Set before the handler chain starts. FinishListener clears it again.
            scoreDialogShowing = true
            // The flag is set before the chain runs. FinishListener clears it when
            // ScoreChain.proceed runs past the last handler or ScoreChain.finish is called.
            runHandlers(activity, bean)
        }
    }

    /**
     * 获取Handdler链进行处理，根据是否自定义弹框进行对应操作
     */
    private fun runHandlers(
        activity: Activity,
        appScoreBean: AppScoreBeanItem
    ) {
        val handlers = mutableListOf<ScoreHandler>()
        // For a bean that is neither the SDK nor the store type, the list stays empty. The chain
        // then finishes on its first proceed and clears the flag at once.
        if (appScoreBean.isPopupTypeSdk()) {
            handlers.add(SdkRateHandler())
        } else if (appScoreBean.isPopupTypeStore()) {
            handlers.add(PopupRateHandler())
        }
        // The chain starts at index 0. Each handler receives the link for the next index.
        ScoreChain(activity, appScoreBean, handlers, 0, FinishListener()).proceed()
    }


    /**
     * This is a nested class, not an inner one. It can still write the object's private flag
     * because PopupScoreManager is a singleton object.
     */
    class FinishListener : ScoreChain.ChainFinishListener {
        override fun onFinish() {
            scoreDialogShowing = false
        }
    }

    /**
     * @param button       点击的按钮
     * @param dialogParams dialog参数
     * @param scoreStar    激活的星星数量
     */
    fun trackScoreUi(dialogParams: ScoreDialogParams?, button: String, scoreStar: String = "") {
        // When dialogParams is null, every event field is sent as an empty string.
        val parms: MutableMap<String, Any> = HashMap()
        parms["button"] = button
        parms["eventName"] = dialogParams?.eventName ?: ""
        parms["eventValue"] = dialogParams?.eventValue ?: ""
        parms["tcaActionId"] = dialogParams?.tcaActionId ?: ""
        parms["actionCreateId"] = dialogParams?.actionCreateId ?: ""
        // The score value is attached only for the "score" button. For other buttons such as
        // "store" it is omitted.
        if ("score" == button) {
            parms["score"] = scoreStar
        }
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "score_log", parms)
    }


    /**
     * The eventName argument becomes the tracked event's name. The bean's own eventName is still
     * recorded as a parameter.
     */
    fun trackFailed(dialogParams: ScoreDialogParams?, eventName: String, errorMsg: String) {
        val parms: MutableMap<String, Any> = HashMap()
        parms["eventName"] = dialogParams?.eventName ?: ""
        parms["eventValue"] = dialogParams?.eventValue ?: ""
        parms["tcaActionId"] = dialogParams?.tcaActionId ?: ""
        parms["actionCreateId"] = dialogParams?.actionCreateId ?: ""
        parms["msg"] = errorMsg
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_failed", eventName, parms)
    }

}
