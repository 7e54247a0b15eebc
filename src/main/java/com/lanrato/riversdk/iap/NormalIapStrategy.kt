/*
 * Handles web-triggered in-app purchase requests: it parses a JSON parameter string, asks the
 * context's purchaseLauncher to query product details or start a purchase, and forwards the
 * launcher's JSON response to the JS callback named in the request. Every failure stage is tracked
 * as a "web_iap_failed" event through reportIapFailure: empty or unparseable input, missing
 * fields, a non-1 result code, or an exception while handling the response. startInAppPurchase
 * first runs validatePurchase, which builds a PurchaseInfo with buildPurchaseInfo and checks it
 * with isValidPurchaseInfo, and launches the purchase only when that passes. Role fields for
 * failure reports come from buildRoleData, which parses the nested "bindData" JSON separately.
 */
package com.lanrato.riversdk.iap

import android.app.Activity
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.purchase.model.PopupInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.report.ReportDataHelper
import com.lanrato.riversdk.preference.RoleData
import com.lanrato.riversdk.utils.StringUtils
import org.json.JSONObject

/**
 * The overriding methods are reached through the PurchaseStrategy interface; the only field is the
 * log tag, so calls share no mutable state.
 */
class NormalIapStrategy : PurchaseStrategy {
    private val logTag = "NormalIAPActivityStrategy"

    override fun queryProductDetails(context: PopupPurchaseContext, jsonParams: String?) {
        LogHelper.i(logTag, "queryProductDetails params = $jsonParams")
        var params: JSONObject? = null
        // This only means the string is non-empty; a non-empty but malformed string still leaves
        // params null after the catch below.
        val isSuccess = !jsonParams.isNullOrEmpty()
        if (isSuccess) {
            try {
                params = JSONObject(jsonParams)
            } catch (e: Exception) {
                e.printStackTrace()
                LogHelper.e(logTag, "queryProductDetails error = $e")
            }
        }
        // Built once, before the asynchronous launcher call, and reused by every failure report
        // made from the response callback.
        val reportData = ReportDataHelper.buildReportData(params)

        // When params is null (empty or malformed input), this block is skipped and the elvis
        // branch reports code -16 with empty identifiers and no role or report data; no JS
        // callback is made, because no callback name was ever read.
        params?.run {
            val jsMethodName = optString("callback")
            val productIds = optString("productId")
            val mallType = optString("purchaseType")
            val activityId = optString("activityId")
            val cpProductId = optString("cpProductId")
            val remark = optString("remark")
            // May be null when bindData is missing or malformed; failure reports then carry the
            // raw jsonParams instead of role fields.
            val roleData = buildRoleData(params)
            // Resolved up front because it is used only inside the callback, when the launcher's
            // response cannot be handled.
            val friendlyMsg = ResourceUtils.getString(context.activity, "r1_gp_query_exception")

            context.purchaseLauncher.queryProductDetails(
                context.activity,
                jsMethodName,
                mallType,
                productIds,
            ) { resultJsMethodName, responseParams ->
                try {
                    val obj = JSONObject(responseParams)
                    val result = obj.optString("result")
                    val msg = obj.optString("msg")
                    // Example: result "1" gives 1 and nothing is reported; "0" is reported as 0;
                    // an empty or non-numeric result such as "abc" makes toIntOrNull return null,
                    // so -18 is reported.
                    val errorCode = result.toIntOrNull() ?: -18
                    if (errorCode != 1) {
                        reportIapFailure(
                            activityId,
                            productIds,
                            cpProductId,
                            remark,
                            errorCode,
                            msg,
                            jsonParams,
                            roleData,
                            reportData,
                        )
                    }
                    // The failure report above is made even when no callback name came back; only
                    // the JS reply is skipped.
                    if (resultJsMethodName.isNotEmpty()) {
                        context.jsCallback("queryProductDetails", resultJsMethodName, responseParams)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogHelper.e(logTag, "queryProductDetails callback error:$e")
                    reportIapFailure(
                        activityId,
                        productIds,
                        cpProductId,
                        remark,
                        -18,
                        e.toString(),
                        jsonParams,
                        roleData,
                        reportData,
                    )
                    // On an exception the launcher's raw response is replaced by a formatted -18
                    // error carrying the localized message, and it is sent even when
                    // resultJsMethodName is empty, unlike the normal path above.
                    val error = context.errorFormatter(-18, friendlyMsg)
                    context.jsCallback("queryProductDetails", resultJsMethodName, error)
                }
            }
        } ?: reportIapFailure(
            "",
            "",
            "",
            "",
            -16,
            "非法JSON参数！",
            jsonParams,
            null,
            null,
        )
    }

    /**
     * Builds one flat map in a fixed order of precedence: the explicit arguments first, then
     * either the role fields or the raw JSON, then any reportData entries that do not clash with
     * those keys.
     */
    private fun reportIapFailure(
        activityId: String,
        productId: String,
        cpProductId: String,
        remark: String,
        errorCode: Int,
        errorMsg: String,
        originalJsonParams: String?,
        roleData: RoleData? = null,
        reportData: MutableMap<String, Any?>? = null,
    ) {
        val params = hashMapOf<String, Any?>()
        
        // 1. 添加公共参数（始终上报）
        params["activityId"] = activityId
        params["productId"] = productId
        params["cpProductId"] = cpProductId
        params["remark"] = remark
        params["errorCode"] = errorCode
        params["msg"] = errorMsg

        // 2. 添加 RoleData 参数（如果有效）
        if (isValidRoleData(roleData)) {
            // RoleData 有效，使用处理后的参数
            params["roleId"] = roleData?.roleId
            // roleLevel is copied as is, since isValidRoleData checks only roleId and serverId.
            params["serverId"] = roleData?.serverId
            params["roleLevel"] = roleData?.roleLevel
        } else {
            // RoleData 反序列化失败或无效，上报原始 jsonParams
            params["jsonParams"] = originalJsonParams ?: ""
        }
        
        // 3. 添加 reportData 中的剩余参数（除了已经添加的公共参数）
        if (reportData != null) {
            // Keys already set win over reportData. For example,
            // {"activityId":"x","channel":"y","extra":null} adds only channel, because activityId
            // is taken and extra is null.
            for ((key, value) in reportData) {
                if (value != null && !params.containsKey(key)) {
                    params[key] = value
                }
            }
        }
        
        // Sent under the "custom_sdk_func" category with the event name "web_iap_failed", whatever
        // step failed.
        RiverDataMonitor.getInstance()
            .trackEvent(
                "custom_sdk_func",
                "web_iap_failed",
                params,
            )
    }

    /**
     * The JSON is parsed here and again inside validatePurchase, so the identifiers needed for
     * failure reports exist even when validation rejects the request.
     */
    override fun startInAppPurchase(context: PopupPurchaseContext, jsonParams: String?) {
        LogHelper.i(logTag, "startInAppPurchase params = $jsonParams")

        var params: JSONObject? = null
        if (!jsonParams.isNullOrEmpty()) {
            try {
                params = JSONObject(jsonParams)
            } catch (e: Exception) {
                e.printStackTrace()
                LogHelper.e(logTag, "queryProductDetails error = $e")
            }
        }
        val reportData = ReportDataHelper.buildReportData(params)
        // orEmpty turns a null params into "", so reports from malformed input carry empty
        // identifiers.
        val productId = params?.optString("productId").orEmpty()
        val activityId = params?.optString("activityId").orEmpty()
        val remark = params?.optString("remark").orEmpty()
        val cpProductId = params?.optString("cpProductId").orEmpty()
        // 验证入参并构建 PurchaseInfo
        val validateResult = validatePurchase(jsonParams, context)
        // Built from the same params as the report identifiers; it does not depend on whether
        // validation passed.
        val roleData = buildRoleData(params)

        // Validation failures are reported with the validator's own code: -19 for empty or
        // malformed JSON, -20 for a missing callback or incomplete purchase data.
        if (validateResult.isFailure) {
            // 验证失败，通过回调返回错误
            reportIapFailure(
                activityId,
                productId,
                cpProductId,
                remark,
                validateResult.errorCode,
                validateResult.errorMsg,
                jsonParams,
                roleData,
                reportData,
            )
            // The callback name is empty only when the JSON was empty, malformed or had no
            // "callback"; in those cases the user gets a toast with errorMsg instead of a JS
            // reply.
            if (validateResult.callbackMethod.isNotEmpty()) {
                context.jsCallback(
                    "startInAppPurchase",
                    validateResult.callbackMethod,
                    context.errorFormatter(validateResult.errorCode, validateResult.errorMsg),
                )
            } else {
                ToastUtil.toastByData(context.activity, validateResult.errorMsg)
            }
            LogHelper.w(logTag, "Purchase failed: errorCode=${validateResult.errorCode}, errorMsg=${validateResult.errorMsg}")
            // Returning here keeps the launcher unreached; a result that gets past this point came
            // from success(), which always sets purchaseInfo, and the non-null assertion below
            // depends on that.
            return
        }
        // 验证成功，直接走启动购买流程
        context.purchaseLauncher.startPurchase(
            context.activity,
            validateResult.callbackMethod,
            validateResult.purchaseInfo!!,
        ) { resultJsMethodName, responseParams ->
            try {
                val obj = JSONObject(responseParams)
                val result = obj.optString("result")
                val msg = obj.optString("msg")
                // Same mapping as in queryProductDetails: "1" means success, and an unparseable
                // result becomes -18.
                val errorCode = result.toIntOrNull() ?: -18
                if (errorCode != 1) {
                    LogHelper.w(logTag, "startInAppPurchase failed: result=$result")
                    reportIapFailure(
                        activityId,
                        productId,
                        cpProductId,
                        remark,
                        errorCode,
                        msg,
                        jsonParams,
                        roleData,
                        reportData,
                    )
                }
                // Validation has already rejected an empty callback, so the JS reply is always
                // attempted here, on success and on failure alike.
                context.jsCallback("startInAppPurchase", validateResult.callbackMethod, responseParams)
            } catch (e: Exception) {
                e.printStackTrace()
                LogHelper.e(logTag, "startInAppPurchase callback error:$e")
                // Unlike the query path, this error uses -19 and the exception text rather than a
                // localized message.
                val error = context.errorFormatter(-19, e.toString())
                reportIapFailure(
                    activityId,
                    productId,
                    cpProductId,
                    remark,
                    -19,
                    e.toString(),
                    jsonParams,
                    roleData,
                    reportData,
                )
                context.jsCallback("startInAppPurchase", validateResult.callbackMethod, error)
            }
        }
    }

    /**
     * Checks run in order and the first failure wins: empty input, then unparseable JSON (both
     * -19, with an empty callback), then a missing callback, then incomplete purchase data (both
     * -20). The last failure keeps the callback name so the JS side can still be answered.
     */
    override fun validatePurchase(
        jsonParams: String?,
        context: PopupPurchaseContext,
    ): PurchaseValidationResult {
        if (jsonParams.isNullOrEmpty()) {
            LogHelper.w(logTag, "validateAndBuildPurchaseInfo jsonParams is empty!")
            return PurchaseValidationResult.failure(
                "",
                -19,
                "非法JSON参数！",
            )
        }

        val params = try {
            JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "validateAndBuildPurchaseInfo Exception = $e")
            return PurchaseValidationResult.failure(
                "",
                -19,
                "非法JSON参数！",
            )
        }

        // optString returns "" for a missing key, so an absent callback and an empty one are
        // treated the same way.
        val callbackMethod = params.optString("callback")
        // 校验 callback
        if (callbackMethod.isEmpty()) {
            LogHelper.w(logTag, "validateAndBuildPurchaseInfo callbackMethod is empty!")
            return PurchaseValidationResult.failure(
                callbackMethod,
                -20,
                "参数不完整，缺少必要参数！",
            )
        }

        // 构建 PurchaseInfo
        val purchaseInfo = buildPurchaseInfo(params, context)

        // 校验 PurchaseInfo
        if (!isValidPurchaseInfo(purchaseInfo)) {
            LogHelper.w(logTag, "validateAndBuildPurchaseInfo purchaseInfo validation failed: $purchaseInfo")
            return PurchaseValidationResult.failure(
                callbackMethod,
                -20,
                "参数不完整，缺少必要参数！",
            )
        }

        return PurchaseValidationResult.success(callbackMethod, purchaseInfo)
    }

    /**
     * Returns null for null params, for missing or empty bindData, or for bindData that fails to
     * parse; otherwise it returns a RoleData whose fields may still be empty strings.
     */
    private fun buildRoleData(params: JSONObject?): RoleData? {
        if (params == null) {
            return null
        }
        val bindData = params.optString("bindData")
        LogHelper.i(logTag, "buildRoleData bindData=$bindData")

        // The trailing elvis turns both null outcomes, empty and unparseable, into an early null
        // return.
        val bindDataJson = if (bindData.isNotEmpty()) {
            try {
                JSONObject(bindData)
            } catch (e: Exception) {
                e.printStackTrace()
                LogHelper.e(logTag, "buildRoleData error = $e")
                null
            }
        } else {
            LogHelper.w(logTag, "buildRoleData bindData is empty!")
            null
        } ?: return null

        return RoleData().apply {
            roleId = bindDataJson.optString("role_id")
            roleLevel = bindDataJson.optString("role_level")
            roleName = bindDataJson.optString("role_name")
            serverId = bindDataJson.optString("server_sid")
        }
    }

    /**
     * Does not reject anything itself; fields may be empty or null here, and it is up to
     * isValidPurchaseInfo to decide whether the result is usable.
     */
    override fun buildPurchaseInfo(
        params: JSONObject,
        context: PopupPurchaseContext,
    ): PurchaseInfo {
        // Only the exact string "2" selects type 2; a missing key, "1" or any other value falls
        // back to 1.
        val purchaseType =
            if ("2" == params.optString("purchaseType")) {
                2
            } else {
                1
            }

        // 获取消耗模式
        val consumeMode = params.optInt("consumeMode", 1)
            .let {
                // Anything other than 2 collapses to 1. For example, 3, 0 or a missing key (the
                // default is 1) all yield 1.
                if (it == 2) {
                    2
                } else {
                    1
                }
            }
        // 获取角色数据
        val bindData = params.optString("bindData")
        LogHelper.i(logTag, "buildPurchaseInfo bindData=$bindData")

        val bindDataJson =
            if (bindData.isNotEmpty()) {
                try {
                    JSONObject(bindData)
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogHelper.e(logTag, "buildPurchaseInfo error = $e")
                    null
                }
            } else {
                LogHelper.w(logTag, "buildPurchaseInfo bindData is empty!")
                null
            }

        return PurchaseInfo().apply {
            // Fixed for this strategy, whatever the request contains.
            this.channelSource = "activity"
            this.purchaseType = purchaseType
            this.consumeMode = consumeMode
            productId = params.optString("productId")
            cpProductId = params.optString("cpProductId")
            remark = params.optString("remark")
            userId = params.optString("uid")
            loginAccount = params.optString("loginAccount")

            // 从 bindData 中获取角色信息
            roleId = bindDataJson?.optString("role_id")
            // When bindData was missing or malformed, bindDataJson is null and these role fields
            // are set to null.
            roleLevel = bindDataJson?.optString("role_level")
            roleName = bindDataJson?.optString("role_name")
            serverId = bindDataJson?.optString("server_sid")

            // activity 额外信息
            val popupInfo = PopupInfo().apply {
                activityId = params.optString("activityId")
                tcaActionId = params.optString("tcaActionId")
                // reportData is rebuilt from the same params, independently of the copy built in
                // startInAppPurchase, and travels with the purchase inside PopupInfo.
                this.reportData = ReportDataHelper.buildReportData(params)
            }
            this.popupInfo = popupInfo
        }
    }

    /**
     * Requires a non-empty userId, loginAccount, roleId, serverId, productId, cpProductId and
     * popupInfo.activityId; roleName, roleLevel, remark and tcaActionId are not checked.
     */
    override fun isValidPurchaseInfo(purchaseInfo: PurchaseInfo): Boolean {
        val popupInfo = purchaseInfo.popupInfo
        return StringUtils.isNotEmpty(purchaseInfo.userId) &&
                StringUtils.isNotEmpty(purchaseInfo.loginAccount) &&
                StringUtils.isNotEmpty(purchaseInfo.roleId) &&
                StringUtils.isNotEmpty(purchaseInfo.serverId) &&
                StringUtils.isNotEmpty(purchaseInfo.productId) &&
                StringUtils.isNotEmpty(purchaseInfo.cpProductId) &&
                popupInfo != null &&
                StringUtils.isNotEmpty(popupInfo.activityId)
    }

    /**
     * Decides only whether reportIapFailure sends role fields or falls back to the raw jsonParams.
     */
    private fun isValidRoleData(roleData: RoleData?): Boolean {
        return roleData != null &&
                StringUtils.isNotEmpty(roleData.roleId) &&
                StringUtils.isNotEmpty(roleData.serverId)
    }

    /**
     * 购买验证结果，包含构建好的 PurchaseInfo 或错误信息
     */
    data class PurchaseValidationResult(
        val isSuccess: Boolean,
        val callbackMethod: String,
        val purchaseInfo: PurchaseInfo?,
        val errorCode: Int,
        val errorMsg: String,
    ) {
        /**
         * Derived from isSuccess, so the two can never disagree.
         */
        val isFailure: Boolean get() = !isSuccess

        companion object {
            /**
             * Fixes errorCode to 1, the same value the response callbacks treat as success.
             */
            fun success(callbackMethod: String, purchaseInfo: PurchaseInfo): PurchaseValidationResult =
                PurchaseValidationResult(
                    isSuccess = true,
                    callbackMethod = callbackMethod,
                    purchaseInfo = purchaseInfo,
                    errorCode = 1,
                    errorMsg = "success",
                )

            /**
             * purchaseInfo is always null here, and callbackMethod may be empty;
             * startInAppPurchase then shows a toast instead of calling JS.
             */
            fun failure(
                callbackMethod: String,
                errorCode: Int,
                errorMsg: String,
            ): PurchaseValidationResult =
                PurchaseValidationResult(
                    isSuccess = false,
                    callbackMethod = callbackMethod,
                    purchaseInfo = null,
                    errorCode = errorCode,
                    errorMsg = errorMsg,
                )
        }
    }
}
