/*
 * Acts on one score config bean as a link in the score handler chain. For popup type "1" it either
 * starts a store-oriented rate flow and records a "store" UI event, or opens the bean's web link.
 * For popup type "2" it starts an in-app-only rate flow. Every dispatch gets the publish store
 * from SDKInformation, the activity's own package name and event params copied from the bean.
 * Whichever branch runs, including none, control then passes on through chain.proceed(). In the
 * single-handler chain that PopupScoreManager builds, that call ends the chain and clears its
 * showing flag.
 */
package com.lanrato.riversdk.popupscore

import android.app.Activity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.score.AppScoreBeanItem
import com.lanrato.riversdk.core.score.rate.RateProcessor
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.rate.RateDispatcher
import com.lanrato.riversdk.scoremodel.ScoreDialogParams
import com.lanrato.riversdk.scoremodel.ScoreEventParams

/**
 * 商店评分引导，处理自定义评分弹框功能
 */
class PopupRateHandler : ScoreHandler {

    override fun handle(
        activity: Activity,
        appScoreBean: AppScoreBeanItem,
        chain: ScoreHandler.Chain
    ) {
        // The values are compared as strings. Any popupType other than "1" or "2" does nothing
        // here and falls straight through to chain.proceed().
        if (appScoreBean.popupType == "1") {// 商店评分
            if (appScoreBean.goodType == "1") {
                // If goodType is "1" but goodInApp is neither "1" nor "2", no rate flow is
                // dispatched, yet the UI event below is still recorded.
                if (appScoreBean.goodInApp == "1") {// 应用内评分后商店评分
                    val rateProcess: RateProcessor.RateProcess =
                        RateProcessor.RateProcess.APP_RATE_WITH_STORE_RATE
                    RateDispatcher.dispatch(
                        activity,
                        SDKInformation.getInstance().getPublishStore(),
                        rateProcess,
                        activity.packageName,
                        ScoreEventParams(
                            appScoreBean.eventName,
                            appScoreBean.eventValue,
                            appScoreBean.tcaActionId,
                            appScoreBean.actionCreateId,
                            appScoreBean.popupType
                        )
                    )
                } else if (appScoreBean.goodInApp == "2") {// 直接商店评分
                    val rateProcess: RateProcessor.RateProcess =
                        RateProcessor.RateProcess.IN_STORE_RATE_ONLY
                    RateDispatcher.dispatch(
                        activity,
                        SDKInformation.getInstance().getPublishStore(),
                        rateProcess,
                        activity.packageName,
                        ScoreEventParams(
                            appScoreBean.eventName,
                            appScoreBean.eventValue,
                            appScoreBean.tcaActionId,
                            appScoreBean.actionCreateId,
                            appScoreBean.popupType
                        )
                    )
                }
                // This runs after either dispatch branch, and also when goodInApp matched neither
                // value. The button label is "store" and the score field is left empty.
                PopupScoreManager.trackScoreUi(
                    ScoreDialogParams(
                        appScoreBean,
                        appScoreBean.showInfo,
                        appScoreBean.uiConfig,
                        appScoreBean.eventName,
                        appScoreBean.eventValue,
                        appScoreBean.tcaActionId,
                        appScoreBean.actionCreateId
                    ), "store"
                )
            } else if (appScoreBean.goodType == "2") {
                // 打开网页链接
               WebViewUtil.openUrl(activity, appScoreBean.goodUrl)
            }
        } else if (appScoreBean.popupType == "2") {// sdk评分
            // Popup type "2" ignores goodType and goodInApp and records no UI event.
            val rateProcess: RateProcessor.RateProcess =
                RateProcessor.RateProcess.IN_APP_RATE_ONLY
            RateDispatcher.dispatch(
                activity,
                SDKInformation.getInstance().getPublishStore(),
                rateProcess,
                activity.packageName,
                ScoreEventParams(
                    appScoreBean.eventName,
                    appScoreBean.eventValue,
                    appScoreBean.tcaActionId,
                    appScoreBean.actionCreateId,
                    appScoreBean.popupType
                )
            )
        }
        // This is reached on every path, so the chain always moves on. That includes paths where
        // nothing was dispatched or opened.
        chain.proceed()
    }
}
