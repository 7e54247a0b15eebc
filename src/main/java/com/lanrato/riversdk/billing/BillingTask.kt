/*
 * Base for one billing step: subclasses implement run, and result can hold its BillingResult.
 */
package com.lanrato.riversdk.billing

import com.android.billingclient.api.BillingResult

abstract class BillingTask(
    val tag: String
) {
    var result: BillingResult? = null
    abstract fun run()
}
