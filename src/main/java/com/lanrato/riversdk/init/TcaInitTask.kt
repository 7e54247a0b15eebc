/*
 * Resets consent through TcaManager.dispatchConsent, then syncs the old-agreement state. That
 * state goes to syncConsent under the isOldAggreed key as "1" or "0", along with the arguments 1
 * and null.
 */
package com.lanrato.riversdk.init

import android.content.Context
import com.lanrato.riversdk.privacy.PrivacyManager
import com.lanrato.riversdk.task.JobTask
import com.lanrato.riversdk.tca.TcaManager

/**
 * TCA初始化相关 task
 */

class TcaInitTask(private val context: Context) : JobTask(
    "TCAInitTask", 3, false
) {

    override fun execute() {
        // 1、重置tca组件
        TcaManager.dispatchConsent(context)

        // 2、同步老协议的同意状态
        val isOldAgreed: String = if (PrivacyManager.isOldAggreed(context)) "1" else "0"
        val params: Map<String, String> = mapOf("isOldAggreed" to isOldAgreed)
        TcaManager.syncConsent(context, 1, null, params)

    }

    companion object {
        const val TAG: String = "TCAInitTask"
    }

}
