/*
 * Decides whether the host game may show a third-party store entry button, fetches that button's
 * settings from a backend and caches them in shared preferences. initEnrichmentData keeps a weak
 * application context, checks the cloud switch and the cache age, and then finds a store area.
 * That area comes from this object, from UserInformation or from an async billing-config query,
 * and it is then sent in a signed request. handleEnrichmentResponse writes the button JSON, an
 * open flag and a timestamp; isEnrichButtonOpen and getButtonData read them back.
 * checkAndReportClick looks at opened URLs for the button marker and sends a tracking event.
 * initStoreArea or initEnrichmentData must run first, or every context-dependent method logs and
 * returns its default.
 */
package com.lanrato.riversdk.enrichment

import android.content.Context
import android.os.Bundle
import android.util.ArrayMap
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.monitor.flow.FlowTrackManager
import com.lanrato.riversdk.preference.RoleData
import com.lanrato.riversdk.purchase2.EnrichmentPageResolver
import com.lanrato.riversdk.util.SharedPrefsUtils
import com.lanrato.riversdk.util.StringUtils
import com.lanrato.riversdk.util.TimeUtils
import com.lanrato.riversdk.callback.JsonResponseCallback
import com.lanrato.riversdk.callback.ResponseCallback
import com.lanrato.riversdk.crypto.SignUtils
import com.lanrato.riversdk.http.HttpRequestManager
import com.lanrato.riversdk.urls.UrlPaths
import com.lanrato.riversdk.billing.BillingConfigManager
import java.io.UnsupportedEncodingException
import java.lang.ref.WeakReference
import java.net.URLDecoder
import java.util.Calendar
import org.json.JSONObject

/**
 * 第三方商店入口的信息管理
 */
class EnrichmentManager private constructor() {

    /**
     * Weak reference to the application context, set by both init methods. Every preference read
     * or write goes through getContext and falls back to false, 0, null or a no-op once this is
     * null or cleared.
     */
    private var contextRef: WeakReference<Context>? = null
    /**
     * Set by initStoreArea only when its argument is non-null, and by a successful billing query
     * only when the code is non-blank. requestWithStoreArea prefers it over UserInformation's
     * value.
     */
    private var storeArea: String? = null

    companion object {
        private const val TAG = "EnrichmentManager"
        /**
         * The three keys below together form the cache. saveOpenStatus writes the flag and the
         * timestamp together, and clearCache removes all three.
         */
        private const val SP_STORAGE_NAME = "RIVERSDK_ENRICHMENT_SP_STORAGE"

        private const val KEY_TIMESTAMP = "enrichment_timestamp"
        private const val KEY_IS_OPEN = "enrichment_is_open"
        private const val KEY_BUTTON_DATA = "enrichment_button_data"

        /**
         * isEnrichmentClickUrl needs this parameter to equal GAME_BUTTON_SOURCE exactly.
         * buildThirdUrl appends this pair to every button URL, so pages opened from the button
         * match.
         */
        private const val PAGE_TRIGGER_SOURCE = "pageTriggerSource"
        private const val GAME_BUTTON_SOURCE = "gameButton"

        /**
         * Read from opened URLs by extractSdkBizReportParam, and its value is reported as
         * sdk_btn_id in the click event.
         */
        const val SDK_BIZ_REPORT_PARAM = "sdkBizReportParam"

        // 24小时（毫秒）
        private const val CACHE_DURATION_MILLIS = 24 * 60 * 60 * 1000L

        /**
         * Event name passed to trackEvent for clicks; OPEN_LINK is the only action type sent.
         */
        private const val THIRD_BUTTON = "third_button"
        private const val OPEN_LINK = "open_link"

        /**
         * %s is replaced with the parameter name without escaping. The value stops at the next &
         * or #, and the name must follow ?, &, # or the start of the string. Example: in
         * "a?pageTriggerSource=gameButton&x=1", group 1 is "gameButton".
         */
        private const val URL_PARAM_PATTERN = "(?:[?&#]|^)%s=([^&#]+)"

        /**
         * Volatile plus the second null check inside synchronized in getInstance make every thread
         * see the single instance created there.
         */
        @Volatile
        private var sharedInstance: EnrichmentManager? = null

        fun getInstance(): EnrichmentManager {
            return sharedInstance ?: synchronized(this) {
                sharedInstance ?: EnrichmentManager().also { sharedInstance = it }
            }
        }

    }

    /**
     * 接入结算中心[BillingConfigManager.getInstance]，获取StoreArea，获取成功后自动触发第三方数据请求
     */
    private fun queryBillingStoreArea(context: Context, roleData: RoleData?) {
        // onError and onFailure only log: storeArea stays unset and nothing is retried here. The
        // next initEnrichmentData call queries again if the cache is still invalid.
        BillingConfigManager.getInstance().getBillingConfig(context, object : ResponseCallback<String?>() {
            override fun onError(statusCode: Int, errorMsg: String?) {
                LogHelper.e(
                    TAG,
                    "getBillingConfig onError. statusCode: $statusCode, errorMsg: $errorMsg"
                )
            }

            override fun onFailure(statusCode: Int, errorMsg: String?) {
                LogHelper.w(
                    TAG,
                    "getBillingConfig onFailure. statusCode: $statusCode, errorMsg: $errorMsg"
                )
            }

            override fun onSuccess(statusCode: Int, countryCode: String?) {
                LogHelper.d(
                    TAG,
                    "getBillingConfig onSuccess. statusCode: $statusCode, countryCode: $countryCode"
                )

                // A blank code neither overwrites storeArea nor starts a request.
                if (countryCode.isNullOrBlank()) {
                    LogHelper.w(TAG, "getBillingConfig returned empty countryCode, skip initialization.")
                    return
                }

                // Stored before fetching, so later calls to requestWithStoreArea skip the billing
                // query.
                storeArea = countryCode
                LogHelper.d(TAG, "StoreArea updated from getBillingConfig: $countryCode")

                // 触发第三方数据请求
                fetchEnrichmentInfo(countryCode, roleData)
            }
        })
    }

    /**
     * 请求失败处理
     */
    private fun logRequestFailure(errorMsg: String?) {
        LogHelper.w(TAG, "Request failed: $errorMsg")
    }

    private fun saveButtonData(data: String) {
        val context = getContext()
        if (context == null) {
            LogHelper.w(TAG, "Context is not available, unable to save button data")
            return
        }
        LogHelper.d(TAG, "Save button data")
        SharedPrefsUtils.putString(context, SP_STORAGE_NAME, KEY_BUTTON_DATA, data)
    }

    /**
     * 获取 Context（不持有 Activity）
     */
    private fun getContext(): Context? {
        return contextRef?.get()
    }

    /**
     * 第三方按钮入口开关
     */
    private fun isEnrichButtonEnabled(): Boolean {
        // With no context this returns false, which makes needsRemoteRequest skip any request.
        val context = getContext() ?: return false
        val enabled = SDKInformation.getInstance().getRiverSDKSettings(context).enableThirdButton
        // Only the exact string "1" enables the button; "true", " 1" or null all count as
        // disabled.
        val isEnabled = "1" == enabled
        LogHelper.d(TAG, "isEnrichButtonEnabled: $isEnabled (config value: $enabled)")

        return "1" == enabled
    }

    /**
     * 检查缓存是否有效
     */
    private fun isCacheValid(): Boolean {
        val timestamp = getCacheTimestamp()
        // getCacheTimestamp returns 0 both when the key is missing and when the context is gone,
        // and both cases mean no cache.
        if (timestamp <= 0) {
            LogHelper.d(TAG, "Cache not found - no timestamp")
            return false
        }

        val isValid = !isCacheExpired(timestamp)
        LogHelper.d(TAG, if (isValid) "Cache is valid" else "Cache expired - need to request new data")
        return isValid
    }

    /**
     * 是否需要重复请求
     */
    private fun needsRemoteRequest(): Boolean {
        // The switch is checked before the cache. When the switch is off, nothing is requested and
        // any cached flag or button data is left untouched.
        if (!isEnrichButtonEnabled()) {
            LogHelper.d(TAG, "from cloud setting enrichment button feature is disabled, skip.")
            return false
        }

        if (isCacheValid()) {
            LogHelper.d(TAG, "Cache is valid, no need to request new data.")
            return false
        }

        return true
    }

    /**
     * 是否有可以展示的第三方入口（已标记开启且缓存有效）
     */
    fun isEnrichButtonOpen(): Boolean {
        val context = getContext()
        if (context == null) {
            LogHelper.w(TAG, "Context is not available when getting isOpen status")
            return false
        }
        // A missing key reads as false, so nothing is shown before the first saved response.
        val isOpen = SharedPrefsUtils.getBoolean(context, SP_STORAGE_NAME, KEY_IS_OPEN, false)
        // 额外增加缓存时间过期判断
        if (!isOpen) {
            return false
        }
        // Expiry is also applied on read, so an open flag saved before the cache expired reads as
        // closed even if no new request has completed.
        if (!isCacheValid()) {
            LogHelper.d(TAG, "getIsOpen: button is marked open but cache is invalid")
            return false
        }
        return true
    }

    /**
     * 获取缓存时间戳
     */
    fun getCacheTimestamp(): Long {
        val context = getContext()
        if (context == null) {
            LogHelper.w(TAG, "Context is not available when getting timestamp")
            return 0L
        }
        // saveOpenStatus writes this value for both open and closed results, so a closed answer
        // also counts as fresh cache.
        return SharedPrefsUtils.getLong(context, SP_STORAGE_NAME, KEY_TIMESTAMP, 0L)
    }

    /**
     * 存在币种可缓存的情况下进行入口数据请求更新
     */
    private fun requestWithStoreArea(context: Context, roleData: RoleData?) {
        // Precedence example: if storeArea is "US", that is used even when UserInformation holds
        // another value; if both are null or blank, the billing query runs.
        val cachedStoreArea = storeArea ?: UserInformation.getInstance().storeArea

        // StoreArea 不存在，调用 getBillingConfig 查询
        if (cachedStoreArea.isNullOrBlank()) {
            LogHelper.d(TAG, "StoreArea is not available, calling getBillingConfig to query again.")
            // Asynchronous; the enrichment request starts later from onSuccess, with the same
            // roleData.
            queryBillingStoreArea(context, roleData)
            return
        }

        // StoreArea 存在，触发请求去更新第三方入口的数据
        LogHelper.d(TAG, "StoreArea exists: $cachedStoreArea, triggering request")
        fetchEnrichmentInfo(cachedStoreArea, roleData)
    }

    /**
     * 强制刷新：清除缓存
     */
    fun forceRefresh() {
        LogHelper.d(TAG, "Force refresh - clearing cache and requesting new data")
        // Only removes the cached keys. A new request happens on the next initEnrichmentData call,
        // whose cache check then finds no timestamp.
        clearCache()
    }

    /**
     * 获取按钮数据（JSONObject）
     */
    fun getButtonData(): JSONObject? {
        val context = getContext()
        if (context == null) {
            return null
        }

        try {
            // The default "" takes the blank branch and returns null; malformed JSON is caught
            // below and also yields null.
            val buttonDataStr = SharedPrefsUtils.getString(context, SP_STORAGE_NAME, KEY_BUTTON_DATA, "")
            if (buttonDataStr.isBlank()) {
                return null
            }
            return JSONObject(buttonDataStr)
        } catch (e: Exception) {
            LogHelper.e(TAG, "Unexpected error when getting button data: ${e.message}", e)
            return null
        }
    }

    /**
     * 判断 URL 是否是第三方点击入口的url
     * @param url 待检查的 URL
     * @return 如果 URL 包含 "pageTriggerSource=gameButton" 则返回 true
     */
    fun isEnrichmentClickUrl(url: String): Boolean {
        if (StringUtils.isEmpty(url)) {
            return false
        }

        try {
            // Decoding first lets an encoded query still match. Example:
            // "x%3FpageTriggerSource%3DgameButton" decodes to "x?pageTriggerSource=gameButton" and
            // returns true. A malformed % sequence throws IllegalArgumentException and gives
            // false.
            val decodedUrl = URLDecoder.decode(url, "UTF-8")
            return extractParamByRegex(decodedUrl, PAGE_TRIGGER_SOURCE) == GAME_BUTTON_SOURCE
        } catch (e: UnsupportedEncodingException) {
            LogHelper.e(TAG, "Failed to decode URL: ${e.message}", e)
        } catch (e: IllegalArgumentException) {
            LogHelper.e(TAG, "Failed to decode URL: ${e.message}", e)
        }
        return false
    }

    /**
     * 设置币种
     * @param context 上下文
     * @param storeArea 从 SDK 初始化获取的币种
     */
    fun initStoreArea(context: Context, storeArea: String?) {
        LogHelper.d("EnrichmentManager", "initStoreArea storeArea: $storeArea")
        // applicationContext can be null, in which case the given context itself is held weakly.
        val appContext = context.applicationContext
        contextRef = WeakReference(appContext ?: context)
        // A null argument keeps any earlier value instead of clearing it.
        if (storeArea != null) {
            this.storeArea = storeArea
        }
    }

    /**
     * 获取缓存超时时间（分钟）
     */
    private fun getCacheTimeoutMinutes(): Long {
        val context = getContext() ?: return 0L

        // The setting is read as minutes. Empty, non-numeric, zero or negative values make
        // isCacheExpired use the calendar-day rule instead.
        val timeoutStr = SDKInformation.getInstance().getRiverSDKSettings(context).thirdButtonCacheTimeout
        if (StringUtils.isEmpty(timeoutStr)) {
            return 0L
        }

        return try {
            // toLongOrNull turns "abc" into 0 rather than throwing; "30" gives 30.
            val timeoutMinutes = timeoutStr?.toLongOrNull() ?: 0L
            LogHelper.d(TAG, "getCacheTimeoutMinutes: $timeoutMinutes")
            timeoutMinutes
        } catch (e: Exception) {
            LogHelper.w(TAG, "Failed to parse cache timeout: $timeoutStr")
            0L
        }
    }

    /**
     * 初始化方法
     * @param context 业务方的 Context
     * @param roleData 角色数据
     */
    fun initEnrichmentData(context: Context, roleData: RoleData?) {
        LogHelper.d(TAG, "initEnrichmentDataWithRole - roleData: $roleData")

        val appContext = context.applicationContext
        // Set before needsRemoteRequest, because the switch and the cache checks read through
        // getContext.
        contextRef = WeakReference(appContext ?: context)

        // 检查是否需要请求
        if (!needsRemoteRequest()) {
            return
        }

        // 检查是否有 StoreArea
        requestWithStoreArea(context, roleData)
    }

    private fun reportButtonClick(actionType: String, ids: String?){
        // Both values must be non-empty. A URL that matches the marker but has no
        // sdkBizReportParam sends no event.
        if (StringUtils.isNotEmpty(actionType) && StringUtils.isNotEmpty(ids)) {
            val attributes = ArrayMap<String, Any>(4)
            attributes["action_type"] = actionType // open_link
            attributes["sdk_btn_id"] = ids
            // Attaches the current purchase flow id, creating one if needed, so the click can be
            // tied to a purchase flow.
            attributes["flowId"] = FlowTrackManager.getOrCreatePurchaseFlowId()
            RiverDataMonitor.getInstance()
                .trackEvent("custom_sdk_func", THIRD_BUTTON, attributes)
        }
    }

    /**
     * 清除缓存
     */
    fun clearCache() {
        val context = getContext()
        if (context == null) {
            LogHelper.w(TAG, "Context has not been initialized, unable to clear cache")
            return
        }
        LogHelper.d(TAG, "Clear cache")
        // With the timestamp removed, isCacheValid returns false and isEnrichButtonOpen reads
        // closed.
        SharedPrefsUtils.remove(context, SP_STORAGE_NAME, KEY_TIMESTAMP)
        SharedPrefsUtils.remove(context, SP_STORAGE_NAME, KEY_IS_OPEN)
        SharedPrefsUtils.remove(context, SP_STORAGE_NAME, KEY_BUTTON_DATA)
    }

    /**
     * 请求后台，获取第三方入口信息
     */
    private fun requestEnrichmentInfo(context: Context, storeArea: String, roleData: RoleData?) {
        LogHelper.i(TAG, "requestEnrichmentInfo - start request, storeArea=${storeArea}, roleData=${roleData}")

        val packageName = context.packageName
        // Values read here feed both the signature and the bundle; channelCode and secretKey go
        // only into the signature, not into the bundle.
        val timeStamp = TimeUtils.getTimestamp()
        val channelCode = SDKInformation.getInstance().channelCode
        val gameId = SDKInformation.getInstance().configData.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().configData.getStringData("SECRETKEY")

        LogHelper.i(TAG, "requestEnrichmentInfo storeArea=$storeArea, packageName=$packageName")
        // Concatenation order is channelCode, gameId, packageName, storeArea, timeStamp,
        // secretKey; changing the order or any value changes the sign value.
        val stringBuilder = StringBuilder()
            .append(channelCode)
            .append(gameId)
            .append(packageName)
            .append(storeArea)
            .append(timeStamp)
            .append(secretKey)
        val signValue = SignUtils.sign(stringBuilder.toString())
        val bundle = Bundle()
        bundle.putString("timeStamp", timeStamp)
        bundle.putString("gameId", gameId)
        bundle.putString("packageName", packageName)
        bundle.putString("area", storeArea)
        bundle.putString("sign", signValue)
        // Role fields are added after signing, so they are not part of the signed string.
        addRoleDataToBundle(bundle, roleData)

        val requestEntity = RequestEntity.obtain(bundle)
        val url = UrlPaths.ApiUrls.getEnrichmentInfoUrl()
        val responseCallback = object : JsonResponseCallback<JSONObject>() {
            override fun callbackSuccess(result: JSONObject?) {
                LogHelper.i(TAG,"requestEnrichmentInfo callbackSuccess")
                // A null body only logs: no flag or timestamp is written, so the cache stays
                // invalid and a later init call requests again.
                if (result != null) {
                    handleEnrichmentResponse(result)
                } else {
                    logRequestFailure("Response is null")
                }
            }

            override fun callbackError(error: String?) {
                // Network errors leave the cache untouched, for the same retry behaviour as a null
                // body.
                logRequestFailure(error ?: "Unknown network error")
            }
        }

        HttpRequestManager.getInstance().sendRequest(context, url, requestEntity, responseCallback)
    }

    /**
     * 从 URL 中提取 sdkBizReportParam 参数的值
     *
     * @param url 待解析的 URL 字符串
     * @return 如果找到参数则返回参数值，否则返回 null
     */
    private fun extractSdkBizReportParam(url: String): String? {
        try {
            // Only UnsupportedEncodingException is caught here. checkAndReportClick calls this
            // only after isEnrichmentClickUrl has decoded the same URL without an
            // IllegalArgumentException.
            val decodedUrl = URLDecoder.decode(url, "UTF-8")
            return extractParamByRegex(decodedUrl, SDK_BIZ_REPORT_PARAM)
        } catch (e: UnsupportedEncodingException) {
            LogHelper.e(TAG, "Failed to decode URL: ${e.message}", e)
        }
        return null
    }

    /**
     * 使用正则表达式提取指定参数的值
     *
     * 优化说明：
     * 1. 使用 [?&#] 或 ^ 匹配参数开头，避免误匹配类似 "mysdkBizReportParam=" 的情况
     * 2. 同时支持查询参数(?param=)和片段参数(#param=)
     * 3. 提取等号后到下一个 & 或 # 或字符串结尾的所有字符作为参数值
     * 4. 增加空字符串检查，避免返回无效结果
     *
     * @param url 待解析的 URL 字符串
     * @param paramName 要提取的参数名
     * @return 如果找到参数则返回参数值，否则返回 null
     */
    private fun extractParamByRegex(url: String, paramName: String): String? {
        try {
            // 使用传入的参数名构建正则表达式模式
            val pattern = String.format(URL_PARAM_PATTERN, paramName)
            val regex = Regex(pattern)
            val matchResult = regex.find(url)
            // [^&#]+ needs at least one character, so "p=&x" finds no value. A whitespace-only
            // capture is turned into null by takeIf.
            val paramValue = matchResult?.groupValues?.getOrNull(1)?.takeIf { it.isNotBlank() }

            if (paramValue != null) {
                LogHelper.d(TAG, "extractParamByRegex: found $paramName=$paramValue")
            } else {
                LogHelper.d(TAG, "extractParamByRegex: parameter $paramName not found")
            }

            return paramValue
        } catch (e: Exception) {
            LogHelper.e(TAG, "Failed to extract parameter by regex: ${e.message}", e)
        }
        return null
    }

    /**
     * 将角色信息添加到请求参数中
     */
    private fun addRoleDataToBundle(requestBundle: Bundle, roleData: RoleData?) {
        // With null roleData, even loginAccount and userId from UserInformation are left out.
        if (roleData == null) {
            return
        }

        // 从 UserInformation 获取 loginAccount 和 userId
        val userInfo = UserInformation.getInstance()
        val loginAccount = userInfo.loginAccount
        val userId = userInfo.userId

        // 只有非空数据才上报
        putNonBlankString(requestBundle, loginAccount, "loginAccount")
        putNonBlankString(requestBundle, userId, "userId")
        putNonBlankString(requestBundle, roleData.roleId, "roleId")
        putNonBlankString(requestBundle, roleData.serverId, "serverId")
        putNonBlankString(requestBundle, roleData.roleName, "roleName")
        putNonBlankString(requestBundle, roleData.roleLevel, "roleLevel")
        putNonBlankString(requestBundle, roleData.castleLevel, "castleLevel")
        putNonBlankString(requestBundle, roleData.vipLevel, "vipLevel")
        putNonBlankString(requestBundle, roleData.diamonds, "diamonds")

        LogHelper.d(TAG, "Added role data to request: roleId=${roleData.roleId}, serverId=${roleData.serverId}")
    }

    /**
     * 发起请求第三方入口的信息
     */
    private fun fetchEnrichmentInfo(storeArea: String, roleData: RoleData? = null) {
        val context = getContext()
        if (context == null) {
            LogHelper.w(TAG, "Context is not available, cannot request enrichment info")
            return
        }

        requestEnrichmentInfo(context, storeArea, roleData)
    }

    /**
     * 填充bundle中的角色信息
     */
    private fun putNonBlankString(requestBundle: Bundle, value: String?, key: String) {
        // Null and whitespace-only values are skipped; other values are stored as given,
        // surrounding spaces included.
        val trimmedValue = value?.takeIf { it.isNotBlank() }
        if (trimmedValue != null) {
            requestBundle.putString(key, trimmedValue)
        }
    }

    /**
     * 处理接口返回数据
     */
    private fun handleEnrichmentResponse(response: JSONObject) {
        try {
            // Only result 1 counts as open; a missing field defaults to 0 and is saved as closed.
            val result = response.optInt("result", 0)

            if (result == 1) {
                val dataObj = response.optJSONObject("data")
                if (dataObj != null) {
                    val btnId = dataObj.optString("btnId", "")
                    val srtl = dataObj.optString("srtl", "")
                    val thirdPageVersion = dataObj.optString("thirdPageVersion", "")
                    val isDirectThird = dataObj.optString("isDirectThird", "")
                    val transferPage = dataObj.optString("transferPage", "")
                    val thirdUrl = dataObj.optString("thirdUrl", "")

                    LogHelper.d(
                        TAG,
                        "Third pay enabled, btnId=$btnId, srtl=$srtl, isDirectThird=$isDirectThird"
                    )

                    // btnId must parse as an Int: "12" passes, while "12a" or "" leads to
                    // saveOpenStatus(false).
                    if (btnId.isNotBlank() && srtl.isNotBlank() && btnId.toIntOrNull() != null) {
                        saveButtonInfo(btnId, srtl, thirdPageVersion, isDirectThird, transferPage, thirdUrl)
                        saveOpenStatus(true)
                    } else {
                        LogHelper.w(TAG, "Incomplete data: btnId or srtl is empty")
                        saveOpenStatus(false)
                    }
                } else {
                    LogHelper.w(TAG, "Response data object is null")
                    saveOpenStatus(false)
                }
            } else {
                LogHelper.d(TAG, "Third pay not opened, code=$result")
                saveOpenStatus(false)
            }
        } catch (e: Exception) {
            // If an exception escapes, no open status is saved here.
            LogHelper.e(TAG, "Unexpected error in handleEnrichmentResponse: ${e.message}", e)
        }
    }

    /**
     * 保存按钮信息
     */
    fun saveButtonInfo(btnId: String, srtl: String, thirdPageVersion: String, isDirectThird: String, transferPage: String, thirdUrl: String) {
        try {
            // Revalidated because this method is public and may be called without
            // handleEnrichmentResponse's checks.
            val btnIdInt = btnId.toIntOrNull()

            if (btnIdInt == null) {
                LogHelper.w(TAG, "Invalid btnId format: $btnId, cannot convert to integer")
                saveOpenStatus(false)
                return
            }

            // 构建url，方便页面加载
            val buildedThirdUrl = buildThirdUrl(srtl, thirdPageVersion, isDirectThird, transferPage, thirdUrl)

            // id and gameButtonId carry the same integer, and showRedPoint is always true.
            val buttonObj = JSONObject()
            buttonObj.put("id", btnIdInt)
            buttonObj.put("gameButtonId", btnIdInt)
            buttonObj.put("showRedPoint", true)
            buttonObj.put("url", buildedThirdUrl)

            LogHelper.d(TAG, "Save btn info: btnId=$btnId, srtl=$srtl, buttonData=$buttonObj")

            val buttonDataStr = buttonObj.toString()
            // Writes only the button JSON; callers must call saveOpenStatus to set the flag and
            // the timestamp.
            saveButtonData(buttonDataStr)
        } catch (e: Exception) {
            LogHelper.e(TAG, "Unexpected error when saving btn info: ${e.message}", e)
            saveOpenStatus(false)
        }
    }

    /**
     * 构建url，用于加载网页
     */
    @Throws(UnsupportedEncodingException::class)
    private fun buildThirdUrl(srtl: String, thirdPageVersion: String, isDirectThird: String, transferPage: String, thirdUrl: String): String {
        // 使用独立解析器统一计算页面地址
        val resolved = EnrichmentPageResolver.resolve(
            com.lanrato.riversdk.purchase2.EnrichmentPageConfig(
                srtl = srtl,
                thirdPageVersion = thirdPageVersion,
                isDirectThird = isDirectThird,
                transferPage = transferPage,
                thirdUrl = thirdUrl
            )
        )

        // 统一在这里拼接追踪参数
        val params = mutableListOf<String>()
        // Each value is URL-encoded before joining, so "&" or "=" inside a value cannot split the
        // query.
        params.add("srtl=${java.net.URLEncoder.encode(srtl, "UTF-8")}")
        params.add("pageTriggerSource=${java.net.URLEncoder.encode(GAME_BUTTON_SOURCE, "UTF-8")}")
        params.add("thirdPageVersion=${java.net.URLEncoder.encode(thirdPageVersion, "UTF-8")}")
        params.add("isDirectThird=${java.net.URLEncoder.encode(isDirectThird, "UTF-8")}")
        // 透传原始 thirdUrl
        if (isDirectThird != "1" && thirdUrl.isNotEmpty()) {
            params.add("thirdUrl=${java.net.URLEncoder.encode(thirdUrl, "UTF-8")}")
        }

        // Joined with "&", ready for appendQuery, which chooses the "?" or "&" separator.
        val trackParams = params.joinToString("&")

        // 解析后的基础URL追加追踪参数，保留fragment
        return appendQuery(resolved.baseUrl2, trackParams)
    }

    private fun appendQuery(url: String, query: String): String {
        // Splits off the fragment so the query lands before it. Examples: "/p?a=1#f" with "x=2"
        // gives "/p?a=1&x=2#f"; "/p?" gives "/p?x=2"; "/p" gives "/p?x=2".
        val fragIndex = url.indexOf('#')
        val base = if (fragIndex >= 0) url.substring(0, fragIndex) else url
        val frag = if (fragIndex >= 0) url.substring(fragIndex) else ""
        val sb = when {
            base.endsWith("?") -> base + query
            base.contains("?") -> base + "&" + query
            else -> base + "?" + query
        }
        return sb + frag
    }

    /**
     * 保存是否开启的结果为false/true
     */
    private fun saveOpenStatus(isOpen: Boolean) {
        // Without a context nothing is saved, so the cache stays invalid and the next init call
        // requests again.
        val context = getContext()
        if (context == null) {
            LogHelper.w(TAG, "Context is not available, unable to save open status")
            return
        }
        LogHelper.d(TAG, "Save open status: isOpen=$isOpen")
        SharedPrefsUtils.putBoolean(context, SP_STORAGE_NAME, KEY_IS_OPEN, isOpen)
        // The timestamp is written for both true and false, so a closed result also suppresses
        // requests until the cache expires.
        SharedPrefsUtils.putLong(context, SP_STORAGE_NAME, KEY_TIMESTAMP, System.currentTimeMillis())
    }

    /**
     * 检查缓存是否过期
     * 如果配置了超时时间（thirdButtonCacheTimeout），使用该时间判断
     * 否则使用默认的一天一次逻辑（判断是否跨天）
     */
    private fun isCacheExpired(timestamp: Long): Boolean {
        val timeoutMinutes = getCacheTimeoutMinutes()
        val isExpired: Boolean

        // Example with 30 minutes: data saved at 10:00 is still valid at 10:29 (29 min elapsed)
        // and expired from 10:30, since the comparison is >=.
        if (timeoutMinutes > 0) {
            // 有配置超时时间，使用超时时间判断
            val timeoutMillis = timeoutMinutes * 60 * 1000L
            val currentTime = System.currentTimeMillis()
            val elapsed = currentTime - timestamp
            isExpired = elapsed >= timeoutMillis
            LogHelper.d(
                TAG,
                "Timeout configured: $timeoutMinutes min, age: ${elapsed / 1000 / 60} min, expired=$isExpired"
            )
        } else {
            // 没有配置超时时间，使用默认的一天一次逻辑（判断是否跨天）
            isExpired = !isSameDay(timestamp, System.currentTimeMillis())
            LogHelper.d(TAG, "No timeout configured, same day check: expired=$isExpired")
        }

        return isExpired
    }

    /**
     * 判断两个时间戳是否是同一天
     */
    private fun isSameDay(timestamp1: Long, timestamp2: Long): Boolean {
        // Calendar.getInstance uses the device's default time zone, so the day boundary follows
        // the device's local time.
        val cal1 = Calendar.getInstance()
        cal1.setTimeInMillis(timestamp1)
        val year1 = cal1.get(Calendar.YEAR)
        val month1 = cal1.get(Calendar.MONTH)
        val day1 = cal1.get(Calendar.DAY_OF_MONTH)

        val cal2 = Calendar.getInstance()
        cal2.setTimeInMillis(timestamp2)
        val year2 = cal2.get(Calendar.YEAR)
        val month2 = cal2.get(Calendar.MONTH)
        val day2 = cal2.get(Calendar.DAY_OF_MONTH)

        // Year, month and day of month must all match; the same date in a different year or month
        // is not the same day.
        val isSame = year1 == year2 && month1 == month2 && day1 == day2
        LogHelper.d(
            TAG,
            "isSameDay: timestamp1=$timestamp1, timestamp2=$timestamp2, isSame=$isSame"
        )

        return isSame
    }

    /**
     * 检查并处理第三方入口相关的URL打开通知
     * @param url 受监听的URL页面打开的地址
     */
    fun checkAndReportClick(url: String) {
        LogHelper.d(TAG, "checkAndReportEnrichmentButtonClick - url: $url")
        // 判断是否是第三方点击对应的url
        if (isEnrichmentClickUrl(url)) {
            LogHelper.d(TAG, "checkAndReportEnrichmentButtonClick - matched keywords")
            // 上报第三方入口点击打点数据
            reportButtonClick(actionType = OPEN_LINK, ids = extractSdkBizReportParam(url))
        }
    }
}
