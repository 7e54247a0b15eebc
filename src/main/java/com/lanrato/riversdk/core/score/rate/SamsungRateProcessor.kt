/*
 * Opens Samsung app store pages for rating through deep links. All three RateProcess values keep
 * the base handler lists. The in-app handler opens the AppRating link: success finishes the chain,
 * and failure forwards to the store handler when one follows, which opens the ProductDetail link.
 * The store handler never touches the chain, but it is last in every list openRate builds.
 */
package com.lanrato.riversdk.core.score.rate

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.event.ScoreEventParams

class SamsungRateProcessor(private val eventData: ScoreEventParams?) : BaseMultipleRateProcessor() {

    companion object {
        const val TAG3 = "SamsungRateHandler"
    }

    override fun inAppRateHandler(): RateHandler {
        return SamsungInAppRateHandler(eventData)
    }

    override fun storeRateHandler(): RateHandler {
        return SamsungStoreRateHandler()
    }

    class SamsungInAppRateHandler(private val eventData: ScoreEventParams?) : RateHandler {

        /**
         * Returns false only when startActivity throws, for example when no installed app handles
         * the samsungapps scheme.
         */
        private fun launchSamsungAppRating(activity: Activity, packageName: String): Boolean {
            return try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("samsungapps://AppRating/$packageName")
                activity.startActivity(intent)
                true
            } catch (exception: Exception) {
                LogHelper.e(TAG3, "Error opening Samsung App Rating, ${exception.message}")
                false
            }
        }

        override fun handle(activity: Activity, packageName: String, chain: RateChain) {
            val success = launchSamsungAppRating(activity, packageName)
            if (success) {
                chain.finish()
            } else {
                chain.forward()
            }
            // The event is recorded after the chain step, so in the combined flow a fail event is
            // sent after the store handler has already run.
            trackEvent(eventData, if (success) "success" else "fail")
        }

    }

    class SamsungStoreRateHandler : RateHandler {

        override fun handle(activity: Activity, packageName: String, chain: RateChain) {
            try {
                val intent = Intent()
                intent.data = Uri.parse("samsungapps://ProductDetail/$packageName")
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                            or Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                )
                activity.startActivity(intent)
            } catch (exception: Exception) {
                // Errors are only logged, so the base openRate still returns true.
                LogHelper.e(TAG3, "Error opening Samsung RateInStore, ${exception.message}")
            }
        }

    }
}
