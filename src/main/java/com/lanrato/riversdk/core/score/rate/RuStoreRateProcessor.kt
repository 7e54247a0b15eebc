/*
 * Adapts the handler chain to RuStore. The combined flow is turned into store-only, so the review
 * handler is only built for IN_APP_RATE_ONLY. The store handler opens the RuStore catalog web page
 * for the package and always ends the chain. The review handler looks up the RuStore review
 * component, launches it, records success or fail with trackEvent, and then forwards or finishes
 * depending on the stage the result reports.
 */
package com.lanrato.riversdk.core.score.rate

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.review.ReviewResult
import com.lanrato.riversdk.core.review.RiverReviewHandler
import com.lanrato.riversdk.event.ScoreEventParams

class RuStoreRateProcessor(private val eventData: ScoreEventParams?) : BaseMultipleRateProcessor() {

    companion object {
        private const val TAG2 = "RuStoreRateProcessor"
        private const val SUCCESS = "success"
        private const val FAIL = "fail"
    }

    override fun openRate(activity: Activity, packageName: String, rateProcess: RateProcess): Boolean {
        // Only the combined value is rewritten; IN_APP_RATE_ONLY and IN_STORE_RATE_ONLY pass
        // through as they are.
        val adaptedProcess = if (rateProcess == RateProcess.APP_RATE_WITH_STORE_RATE) {
            RateProcess.IN_STORE_RATE_ONLY
        } else {
            rateProcess
        }
        return super.openRate(activity, packageName, adaptedProcess)
    }

    override fun storeRateHandler(): RateHandler = RuStoreStoreHandler()

    override fun inAppRateHandler(): RateHandler = RuStoreReviewHandler(eventData)

    private class RuStoreStoreHandler : RateHandler {
        override fun handle(activity: Activity, packageName: String, chain: RateChain) {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.rustore.ru/catalog/app/$packageName"))
                activity.startActivity(intent)
            } catch (exception: Exception) {
                // The error is logged and not rethrown, so the base openRate still returns true
                // when the page fails to open.
                LogHelper.e(TAG2, "打开 RuStore 商店详情页失败", exception)
            } finally {
                // Because finish is in finally, the chain ends whether or not startActivity threw.
                chain.finish()
            }
        }
    }

    private class RuStoreReviewHandler(private val eventData: ScoreEventParams?) : RateHandler {
        override fun handle(activity: Activity, packageName: String, chain: RateChain) {
            try {
                val reviewHandler = RiverReviewHandler.getInstance().getReviewHandler(PlatformInfo.Platform.RUSTORE)
                // With no RuStore component registered, the run records fail and forwards, which
                // ends there in the single-handler list openRate builds.
                if (reviewHandler == null) {
                    LogHelper.e(TAG2, "未找到 RuStore 评分组件")
                    trackEvent(eventData, FAIL)
                    chain.forward()
                    return
                }
                // The chain continues only from this callback, through onReviewResult.
                reviewHandler.launchReview(activity) { result ->
                    onReviewResult(chain, result)
                }
            } catch (exception: Exception) {
                // A synchronous failure while launching is recorded as fail, just like a missing
                // component.
                LogHelper.e(TAG2, "启动 RuStore 评分组件失败", exception)
                trackEvent(eventData, FAIL)
                chain.forward()
            }
        }

        private fun onReviewResult(chain: RateChain, reviewResult: ReviewResult) {
            // A failed result is logged with its stage, code and message, but it still goes on to
            // the same event and chain step as a successful one.
            if (!reviewResult.isSuccessful) {
                LogHelper.e(TAG2, "RuStore review ${reviewResult.stage} failed, code:${reviewResult.errorCode}, message:${reviewResult.errorMessage}")
            }
            trackEvent(eventData, if (reviewResult.isSuccessful) SUCCESS else FAIL)
            // 请求阶段交给下一个处理器，其他阶段结束处理链
            if (reviewResult.stage == ReviewResult.Stage.REQUEST) {
                // In the lists openRate builds this handler is alone, so forward here finds index
                // 1 >= size 1 and returns.
                chain.forward()
            } else {
                chain.finish()
            }
        }
    }
}
