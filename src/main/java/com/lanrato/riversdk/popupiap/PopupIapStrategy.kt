/*
 * Serves product-detail queries and purchase launches that a popup or float-window page requests
 * with JSON strings. Both paths check the JSON, pass the work to context.purchaseLauncher, and
 * send the launcher's answer back through context.jsCallback under the method name and the page's
 * callback name. startInAppPurchase runs validatePurchaseParams first, which calls
 * buildPurchaseInfo and then isPurchaseInfoValid. Each failure is reported to
 * context.popupCallback with its own negative code: -16 to -18 for queries and -19 to -21 for
 * purchases. Every report reads context.triggerPopupInfo with !!, so that value must be set
 * whenever a popupCallback is present.
 */
package com.lanrato.riversdk.popupiap

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.purchase.model.PopupInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.report.ReportDataHelper
import com.lanrato.riversdk.iap.NormalIapStrategy
import com.lanrato.riversdk.iap.PopupPurchaseContext
import com.lanrato.riversdk.iap.PurchaseStrategy
import com.lanrato.riversdk.utils.StringUtils
import org.json.JSONObject

/**
 * Keeps no state of its own, so one instance can serve many contexts; everything a call needs
 * comes in through PopupPurchaseContext.
 */
class PopupIapStrategy : PurchaseStrategy {

    private val logTag = "PopupIAPActivityStrategy"

    /**
     * 查询商品信息：
     * 验证JSON参数、发起查询
     * @param context 弹弹包购买上下文
     * @param jsonParams 查询商品信息参数
     */
    override fun queryProductDetails(context: PopupPurchaseContext, jsonParams: String?) {
        LogHelper.i(
            logTag,
            "queryProductDetails tcaActionId=${context.triggerPopupInfo?.tcaActionId} jsonParams = $jsonParams"
        )
        // Stays null when jsonParams is null, empty or cannot be parsed, and all three cases end
        // in the -16 branch below.
        var jsonObject: JSONObject? = null
        if (!jsonParams.isNullOrEmpty()) {
            try {
                jsonObject = JSONObject(jsonParams)
            } catch (e: Exception) {
                e.printStackTrace()
                LogHelper.e(logTag, "queryProductDetails error = $e")
            }
        }

        if (jsonObject != null) {
            // optString gives "" for a missing key, so a missing field is caught by the isEmpty
            // checks that follow.
            val callbackMethod = jsonObject.optString("callback")
            val productIds = jsonObject.optString("productId")
            val purchaseType = jsonObject.optString("purchaseType")
            // Without a callback name the page cannot be answered, so only the popup report is
            // sent. The extParams map is copied with toMutableMap, so the trigger's own map is not
            // changed here.
            if (callbackMethod.isEmpty()) {
                LogHelper.w(
                    logTag,
                    "queryProductDetails tcaActionId=${context.triggerPopupInfo?.tcaActionId} callbackMethod is empty!"
                )
                context.popupCallback?.reportError(
                    context.triggerPopupInfo!!,
                    -17,
                    "参数不完整，缺少必要参数！",
                    (context.triggerPopupInfo?.extParams?.toMutableMap<String, Any?>() ?: mutableMapOf<String, Any?>()).apply {
                        put("jsonParams", jsonParams)
                    }
                )
                return
            }
            // The callback name is known at this point, so the page also gets a -17 error response
            // besides the report.
            if (productIds.isEmpty()) {
                LogHelper.w(
                    logTag,
                    "queryProductDetails tcaActionId=${context.triggerPopupInfo?.tcaActionId} productIds is empty!"
                )
                val errorMsg = "参数不完整，缺少必要参数！"
                reportPopupError(context, -17, errorMsg, jsonParams)
                context.jsCallback.invoke(
                    "queryProductDetails",
                    callbackMethod,
                    context.errorResponse.invoke(-17, errorMsg)
                )
                return
            }
            // purchaseType is passed as the raw string, without the "2"-or-1 mapping that
            // buildPurchaseInfo applies. The first lambda argument is ignored.
            context.purchaseLauncher.queryProductDetails(context.activity, callbackMethod, purchaseType, productIds) { _, responseParams ->
                onProductDetailsResult(context, jsonParams, callbackMethod, responseParams)
            }
        } else {
            // Uses code -16. No callback name can be read from bad JSON, so the page gets no
            // response on this path.
            context.popupCallback?.reportError(
                context.triggerPopupInfo!!,
                -16,
                "非法JSON参数！",
                mutableMapOf<String, Any?>().apply {
                    put("jsonParams", jsonParams)
                }
            )
        }
    }

    /**
     * Passes the launcher's response to the page unchanged and only adds a popup report when the
     * result is not 1.
     */
    private fun onProductDetailsResult(
        context: PopupPurchaseContext,
        jsonParams: String?,
        callbackMethod: String,
        responseParams: String
    ) {
        try {
            val jsonObject = JSONObject(responseParams)
            val result = jsonObject.optString("result")
            // Example: result "0" reports code 0 with the response's msg; result "ok" or a missing
            // result ("") fails toInt and reports -18.
            val resultCode = try {
                result.toInt()
            } catch (e: Exception) {
                -18
            }

            // 上报查询异常
            if (resultCode != 1) {
                val errorMsg = jsonObject.optString("msg")
                reportPopupError(context, resultCode, errorMsg, jsonParams)
            }

            context.jsCallback.invoke(
                "queryProductDetails",
                callbackMethod,
                responseParams
            )
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "queryProductDetails tcaActionId=${context.triggerPopupInfo?.tcaActionId} callback error:$e")
            // 上报查询异常
            reportPopupError(context, -18, e.toString(), jsonParams)
            context.jsCallback.invoke(
                "queryProductDetails",
                callbackMethod,
                responseParams
            )
        }
    }

    /**
     * 发起支付：
     * 验证JSON参数、发起支付
     * @param context 弹弹包购买上下文
     * @param jsonParams 购买参数
     */
    override fun startInAppPurchase(
        context: PopupPurchaseContext,
        jsonParams: String?
    ) {
        LogHelper.i(logTag, "startInAppPurchase tcaActionId=${context.triggerPopupInfo?.tcaActionId} jsonParams=$jsonParams")
        val validationResult = validatePurchaseParams(jsonParams, context)
        
        if (validationResult.isFailure) {
            LogHelper.i(logTag, "startInAppPurchase purchase params invalid! errorCode:${validationResult.errorCode} errorMsg:${validationResult.errorMsg}")
            LogHelper.i(logTag, "startInAppPurchase purchaseInfo:${validationResult.purchaseInfo}")

            // 上报参数错误
            reportPopupError(context,
                validationResult.errorCode,
                validationResult.errorMsg,
                jsonParams
            )

            // Builds a message such as "[-20]" followed by the localized r1_gp_billing_exception
            // text; the page sees this, while the report keeps the plain validation message.
            val errorMsg =
                "[${validationResult.errorCode}]${
                    ResourceUtils.getString(
                        context.activity,
                        "r1_gp_billing_exception"
                    )
                }"
            // callbackMethod is "" for both -19 failures and for a missing callback, so those
            // cases fall back to a toast.
            if (validationResult.callbackMethod.isNotEmpty()) {
                context.jsCallback.invoke(
                    "startInAppPurchase",
                    validationResult.callbackMethod,
                    context.errorResponse.invoke(
                        validationResult.errorCode,
                        errorMsg
                    )
                )
            } else {
                ToastUtil.toastByData(context.activity, errorMsg)
            }
            return
        }

        try {
            // The failure branch has already returned, so this relies on a success result carrying
            // the purchaseInfo that validatePurchaseParams passed in.
            context.purchaseLauncher.startPurchase(
                activity = context.activity,
                callbackMethod = validationResult.callbackMethod,
                purchaseInfo = validationResult.purchaseInfo!!
            ) { _, responseParams ->
                onPurchaseResult(context, validationResult, responseParams)
            }
        } catch (e: Exception) {
            // Only exceptions thrown while startPurchase is being called land here. The report
            // gets e.toString(), and the page gets the localized "[-21]" message.
            e.printStackTrace()
            LogHelper.e(logTag, "startInAppPurchase tcaActionId=${context.triggerPopupInfo?.tcaActionId} callback error:$e")
            // 异常处理
            val errorMsg =
                "[-21]${
                    ResourceUtils.getString(
                        context.activity,
                        "r1_gp_billing_exception"
                    )
                }"
            val resultString = context.errorResponse.invoke(-21, errorMsg)

            // 上报支付异常
            reportPopupError(context, -21, e.toString(), jsonParams)

            context.jsCallback.invoke(
                "startInAppPurchase",
                validationResult.callbackMethod,
                resultString
            )
        }
    }

    /**
     * Forwards the launcher's response unchanged, with the callback name that passed validation.
     */
    private fun onPurchaseResult(
        context: PopupPurchaseContext,
        validationResult: NormalIapStrategy.PurchaseValidationResult,
        responseParams: String
    ) {
        context.jsCallback.invoke(
            "startInAppPurchase",
            validationResult.callbackMethod,
            responseParams
        )
    }

    /**
     * 发起支付：验证并构建购买参数
     * @param jsonParams JSON格式的购买参数
     * @param context 弹弹包购买上下文
     * @return 验证结果，包含是否成功、错误信息等
     */
    override fun validatePurchaseParams(
        jsonParams: String?,
        context: PopupPurchaseContext
    ): NormalIapStrategy.PurchaseValidationResult {
        // Null or empty input fails with -19 and an empty callback name, because no name can be
        // read yet.
        if (jsonParams.isNullOrEmpty()) {
            LogHelper.w(logTag, "validateAndBuildPurchaseInfo jsonParams is empty!")
            return NormalIapStrategy.PurchaseValidationResult.factory.failure(
                "",
                -19,
                "非法JSON参数！"
            )
        }

        var jsonObject: JSONObject? = null
        try {
            jsonObject = JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "validateAndBuildPurchaseInfo Exception = $e")
            return NormalIapStrategy.PurchaseValidationResult.factory.failure(
                "",
                -19,
                "非法JSON参数！"
            )
        }

        // The callback is checked before anything is built, so every -20 failure below can still
        // answer the page.
        val callbackMethod = jsonObject.optString("callback")
        if (callbackMethod.isEmpty()) {
            LogHelper.w(logTag, "validateAndBuildPurchaseInfo callbackMethod is empty!")
            return NormalIapStrategy.PurchaseValidationResult.factory.failure(
                callbackMethod,
                -20,
                "参数不完整，缺少必要参数！"
            )
        }

        // Role and server values come from UserInformation rather than the JSON, so a purchase
        // fails with -20 until those are filled in.
        val purchaseInfo = buildPurchaseInfo(jsonObject, context)

        if (!isPurchaseInfoValid(purchaseInfo)) {
            LogHelper.w(logTag, "validateAndBuildPurchaseInfo purchaseInfo validation failed: $purchaseInfo")
            return NormalIapStrategy.PurchaseValidationResult.factory.failure(
                callbackMethod,
                -20,
                "参数不完整，缺少必要参数！"
            )
        }

        return NormalIapStrategy.PurchaseValidationResult.factory.success(callbackMethod, purchaseInfo)
    }

    /**
     * 构建购买信息对象
     * @param jsonObject JSON参数对象
     * @param context 弹弹包购买上下文
     */
    override fun buildPurchaseInfo(
        jsonObject: JSONObject,
        context: PopupPurchaseContext
    ): PurchaseInfo {

        // Only the string "2" maps to 2; any other value, missing included, becomes 1.
        val purchaseType = when (jsonObject.optString("purchaseType")) {
            "2" -> 2
            else -> 1
        }
        // Missing keys default to 1; a value such as 3 also maps to 1, so only 1 and 2 can be
        // stored.
        val consumeMode = when (jsonObject.optInt("consumeMode", 1)) {
            2 -> 2
            else -> 1
        }
        return PurchaseInfo().apply {
            this.channelSource = "popup"
            this.purchaseType = purchaseType
            this.consumeMode = consumeMode
            productId = jsonObject.optString("productId")
            cpProductId = jsonObject.optString("cpProductId")
            remark = jsonObject.optString("remark")
            roleId = UserInformation.getInstance().roleId
            roleLevel = UserInformation.getInstance().roleLevel
            roleName = UserInformation.getInstance().roleName
            serverId = UserInformation.getInstance().serverId
            
            popupInfo = PopupInfo().apply {
                // Marks the purchase source from context.isFloatWindow, so the same JSON gives
                // "floatWindow" or "popup" depending on the caller.
                this.popupSource = if (context.isFloatWindow) "floatWindow" else "popup"
                this.activityId = jsonObject.optString("activityId")
                this.tcaActionId = jsonObject.optString("tcaActionId")
                // Falls back to "" when there is no trigger popup info.
                this.popupResourceId = context.triggerPopupInfo?.popupResourceId ?: ""
                // Report data is derived from the same JSON object as the purchase fields.
                this.reportData = ReportDataHelper.buildReportData(jsonObject)
            }
        }
    }

    /**
     * 验证购买信息有效性
     * @param purchaseInfo 购买信息
     * @return true表示基本信息有效，false表示基本信息无效
     */
    override fun isPurchaseInfoValid(purchaseInfo: PurchaseInfo): Boolean {
        // remark, roleLevel, roleName and popupResourceId are not checked, so any of them may be
        // empty on a valid purchase.
        val popupInfo = purchaseInfo.popupInfo
        return StringUtils.isNotEmpty(purchaseInfo.roleId) &&
               StringUtils.isNotEmpty(purchaseInfo.serverId) &&
               StringUtils.isNotEmpty(purchaseInfo.productId) &&
               StringUtils.isNotEmpty(purchaseInfo.cpProductId) &&
               popupInfo != null &&
               StringUtils.isNotEmpty(popupInfo.activityId) &&
               StringUtils.isNotEmpty(popupInfo.tcaActionId)
    }

    /**
     * 从params参数中获取productId字段并上报弹窗支付/查询异常
     */
    private fun reportPopupError(context: PopupPurchaseContext, errorCode: Int, errorMsg: String, originalJsonParams: String?) {
        // Parses the raw parameters again to fetch productId; empty or unparsable input gives "".
        val productId = try {
            if (!originalJsonParams.isNullOrEmpty()) {
                val json = JSONObject(originalJsonParams)
                json.optString("productId")
            } else {
                ""
            }
        } catch (e: Exception) {
            ""
        }
        // If popupCallback is null, the safe call skips the whole report, and the
        // triggerPopupInfo!! arguments are never evaluated.
        context.popupCallback?.reportError(
            context.triggerPopupInfo!!.eventName,
            context.triggerPopupInfo!!.eventValue,
            context.triggerPopupInfo!!.tcaActionId,
            errorCode,
            errorMsg,
            (context.triggerPopupInfo!!.extParams ?: mutableMapOf()).also {
                // When triggerPopupInfo has an extParams map, the keys are written into it, not
                // into a copy, so they stay in that map after the report.
                it["productId"] = productId
                // A null original string is stored as "".
                it["jsonParams"] = originalJsonParams ?: ""
            }
        )
    }
}
