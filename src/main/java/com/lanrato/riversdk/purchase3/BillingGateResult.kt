/*
 * Carries the outcome of the alternative billing gate, and builds failure results whose message
 * starts with a bracketed reason code.
 */
package com.lanrato.riversdk.purchase3

data class BillingGateResult(
    val enabled: Boolean,
    val statusCode: Int,
    val errorCode: Int,
    val otherCode: Int,
    val msg: String,
    val token: String? = null,
    val stage: String? = null
) {
    companion object {
        /**
         * The ^ anchor makes containsMatchIn test only the start of msg, for a bracketed integer
         * such as [10008] or [-1].
         */
        private val BRACKET_CODE_PATTERN = Regex("^\\[-?\\d+\\]")

        /**
         * 构造失败结果：msg 未以 [code] 开头时，把其中的方括号换成全角并补上 [reasonCode] 前缀。
         */
        fun failure(stageErrorCode: Int, reasonCode: Int, msg: String, statusCode: Int = 0): BillingGateResult {
            // For reasonCode 5 and msg "bad [x]", finalMsg is "[5]bad ［x］"; a msg already starting
            // "[7]" is kept unchanged.
            val finalMsg = if (!BRACKET_CODE_PATTERN.containsMatchIn(msg)) {
                "[" + reasonCode + "]" + msg.replace('[', '\uFF3B').replace(']', '\uFF3D')
            } else {
                msg
            }
            return BillingGateResult(false, statusCode, stageErrorCode, reasonCode, finalMsg)
        }

        fun hostDestroyed(stageErrorCode: Int): BillingGateResult =
            failure(stageErrorCode, 10008, "activity is invalid")
    }

}
