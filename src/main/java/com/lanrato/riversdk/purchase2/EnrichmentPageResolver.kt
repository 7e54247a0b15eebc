/*
 * Chooses the page to open. It uses thirdUrl when direct mode is on and UrlValidator accepts that
 * URL. Otherwise it uses a select page: transferPage if valid, or else the default store select
 * URL.
 */
package com.lanrato.riversdk.purchase2

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.urls.UrlPaths
import com.lanrato.riversdk.v6.UrlValidator

object EnrichmentPageResolver {
    private const val TAG = "EnrichmentPageResolver"
    const val DIRECT_ON = "1"
    const val DIRECT_OFF = "0"

    fun resolve(config: EnrichmentPageConfig): EnrichmentPageTarget {
        // Only the exact string "1" turns on direct mode; values such as "true" or " 1" do not.
        val wantsDirect = config.isDirectThird == DIRECT_ON
        if (wantsDirect && UrlValidator.isValidUrl(config.thirdUrl)) {
            return EnrichmentPageTarget(
                baseUrl = config.thirdUrl,
                isDirect = true,
                shouldTrackDirect = true
            )
        }

        if (wantsDirect) {
            LogHelper.w(TAG, "Degrade to select page: isDirectThird=1 but thirdUrl invalid, thirdUrl=${config.thirdUrl}")
        }

        if (config.transferPage.isNotBlank() && !UrlValidator.isValidUrl(config.transferPage)) {
            LogHelper.w(TAG, "Ignore invalid transferPage and use default select page: ${config.transferPage}")
        }

        val selectUrl = config.transferPage.takeIf { UrlValidator.isValidUrl(it) }
            ?: UrlPaths.getStoreSelectUrl()

        // shouldTrackDirect keeps the requested mode. For example, isDirectThird "1" with a
        // rejected thirdUrl gives isDirect false but shouldTrackDirect true.
        return EnrichmentPageTarget(
            baseUrl = selectUrl,
            isDirect = false,
            shouldTrackDirect = wantsDirect
        )
    }
}
