package com.lanrato.riversdk.globalpurchase

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.config.UrlConfig
import com.lanrato.riversdk.global.purchase.manager.sync.EnrichmentPageConfig
import com.lanrato.riversdk.validation.UrlChecker

/**
 * Picks the page a third-party purchase opens: the third-party page itself when the settings ask
 * for it directly (isDirectThird "1") and its address is valid, else the transfer page when valid,
 * else the store's select page. linkOutMode 2 opens the page in the browser.
 */
object EnrichmentPageTargetResolver {
    private const val TAG = "EnrichmentPageTarget"
    private const val DIRECT_ON = "1"
    private const val LINK_OUT_BROWSER = 2

    fun resolve(config: EnrichmentPageConfig): EnrichmentPageTarget {
        val inBrowser = config.linkOutMode == LINK_OUT_BROWSER
        val wantsDirect = config.isDirectThird == DIRECT_ON
        if (wantsDirect && UrlChecker.isValidUrl(config.thirdUrl)) {
            return EnrichmentPageTarget(config.thirdUrl, true, true, inBrowser)
        }
        if (wantsDirect) {
            LogHelper.w(TAG, "isDirectThird=1 but thirdUrl invalid, select page instead: ${config.thirdUrl}")
        }
        val selectUrl = config.transferPage.takeIf { UrlChecker.isValidUrl(it) }
            ?: UrlConfig.ConfigDefaults.getDefaultSelectPageUrl()
        return EnrichmentPageTarget(selectUrl, false, false, inBrowser)
    }
}
