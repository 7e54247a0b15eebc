/*
 * Runs a three-stage device fingerprint flow as a process-wide singleton: it gets a client
 * fingerprint from PenInkSdkClient, gets a server token by posting signed server info, and sends
 * an environment report in the background. clientFp, serverToken, the saved PenInk version and the
 * generation timestamp each live in a field backed by FingerprintStorage. The getters load from
 * storage while a field holds its empty or -1 sentinel, and the setters write through to both the
 * field and storage. needsNewFingerprint decides whether the first two stages reuse cached values,
 * based on the saved PenInk version, elapsed time and reportMode. fetchFingerprint chains the
 * stages through callbacks, so a later stage runs only when the earlier one calls back.
 */
package com.lanrato.riversdk.fingerprint

import android.content.Context
import com.lanrato.peninksdk.PenInkSdkClient
import com.lanrato.peninksdk.signal_providers.StabilityLevel
import com.lanrato.riversdk.base.apps.AppListHelper
import com.lanrato.riversdk.base.callback.ResultCallback
import com.lanrato.riversdk.base.crypto.Base64Encoder
import com.lanrato.riversdk.base.crypto.Digests
import com.lanrato.riversdk.base.crypto.SignUtils
import com.lanrato.riversdk.base.text.StringUtils
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.firebase.IntegrityTokenProvider
import com.lanrato.riversdk.integrity.NonceProvider
import com.lanrato.riversdk.net.HttpClient
import com.lanrato.riversdk.net.HttpRequest
import com.lanrato.riversdk.storage.FingerprintStorage
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

object FingerprintManager {

    private const val TAG = "SDKFingerprintMgr"

    /**
     * Report modes read by needsNewFingerprint. Any value listed in REGEN_INTERVAL_DAYS is also
     * accepted there as a day count; REPORT_MODE_OFF, like any other unlisted value, reaches the
     * final branch and keeps the cached value.
     */
    const val REPORT_MODE_OFF = 0
    const val REPORT_MODE_ONCE = 1
    const val REPORT_MODE_ALWAYS = 2

    /**
     * handleServerResponse compares this with the response's code field; only a match saves the
     * token, anything else clears all stored fingerprint state.
     */
    private const val SUCCESS_CODE = 200

    /**
     * Stays false until System.loadLibrary returns normally, so every entry point can call
     * loadPenInkLibrary without loading the library twice.
     */
    private var libLoaded = false
    /**
     * Holds the Base64 of a digest of the value from getGaid, computed by buildFingerprintHash and
     * sent as the nonce; it lives only in memory and is never written to FingerprintStorage.
     */
    private var fingerprint = ""
    private var clientFp = ""
    private var serverToken = ""
    private var penInkVersionFp = ""
    /**
     * -1 means the value has not been read from storage yet. clearFingerprintState writes 0
     * instead, so after a reset the getter stops reloading and every interval check sees a very
     * old timestamp.
     */
    private var fpGeneratedTimestamp: Long = -1
    /**
     * Day counts that reportMode may take to ask for periodic regeneration; for example,
     * reportMode 7 regenerates once more than 7 * 86,400,000 = 604,800,000 ms have passed since
     * the last token was stored.
     */
    private val REGEN_INTERVAL_DAYS = intArrayOf(3, 5, 7, 15, 30)

    // ─── Lazy accessors with storage fallback ─────────────────────────────────

    fun getServerToken(): String {
        // An empty field means the value is not loaded yet, so storage is read; if storage also
        // holds an empty value, the read repeats on every call.
        if (serverToken.isEmpty()) {
            serverToken = FingerprintStorage.getServerToken(RiverSDKApplicationProxy.getContext())
        }
        return serverToken
    }

    fun getClientFp(): String {
        if (clientFp.isEmpty()) {
            clientFp = FingerprintStorage.getClientFp(RiverSDKApplicationProxy.getContext())
        }
        return clientFp
    }

    /**
     * Each setter updates the field and storage together, so the lazy getters and a later process
     * see the same value.
     */
    private fun setServerToken(token: String) {
        serverToken = token
        FingerprintStorage.saveServerToken(RiverSDKApplicationProxy.getContext(), token)
    }
    private fun setClientFp(fp: String) {
        clientFp = fp
        FingerprintStorage.saveClientFp(RiverSDKApplicationProxy.getContext(), fp)
    }
    private fun setPenInkVersionFp(v: String) {
        penInkVersionFp = v
        FingerprintStorage.savePenInkVersion(RiverSDKApplicationProxy.getContext(), v)
    }
    private fun setFpGeneratedTimestamp(ts: Long) {
        fpGeneratedTimestamp = ts
        FingerprintStorage.saveFpGeneratedTimestamp(RiverSDKApplicationProxy.getContext(), ts)
    }

    private fun getPenInkVersionFp(): String {
        if (penInkVersionFp.isEmpty()) {
            penInkVersionFp = FingerprintStorage.getPenInkVersion(RiverSDKApplicationProxy.getContext())
        }
        return penInkVersionFp
    }
    private fun getFpGeneratedTimestamp(): Long {
        if (fpGeneratedTimestamp == -1L) {
            fpGeneratedTimestamp = FingerprintStorage.getFpGeneratedTimestamp(RiverSDKApplicationProxy.getContext())
        }
        return fpGeneratedTimestamp
    }

    // ─── Load shared library ───────────────────────────────────────────────────

    private fun loadPenInkLibrary() {
        if (!libLoaded) {
            try {
                System.loadLibrary("PenInkSDK")
                LogHelper.d(TAG, "PenInkSDK load success!")
                libLoaded = true
            } catch (e: Throwable) {
                LogHelper.e(TAG, "PenInkSDK load error: $e")
            }
        }
    }

    // ─── Main entry point ──────────────────────────────────────────────────────

    /**
     * Full fingerprint collection flow:
     * 1. generateFingerprint → clientFp
     * 2. requestServer → serverToken
     * 3. reportWithDma → environment report, launched on GlobalScope
     *
     * @param fpUrl           fingerprint server endpoint
     * @param envRiskUrl      environment report endpoint (passed to reportWithDma)
     * @param reportMode      controls how often the fingerprint is regenerated
     * @param succeedCallback called with the server token
     */
    fun fetchFingerprint(
        context: Context,
        fpUrl: String,
        envRiskUrl: String,
        reportMode: Int,
        succeedCallback: (String) -> Unit
    ) {
        // Because of the libLoaded guard, repeated calls to loadPenInkLibrary are harmless, and
        // each entry point calls it so that reportEnvInfo also works when called on its own.
        loadPenInkLibrary()
        // Stage two starts only inside stage one's callback, and the environment report runs only
        // after succeedCallback has received the token; if generateFingerprint fails or yields an
        // empty result, neither later stage runs.
        generateFingerprint(context, reportMode) {
            requestServer(context, reportMode, fpUrl) { info ->
                succeedCallback(info)
                reportWithDma(context, envRiskUrl)
            }
        }
    }

    // ─── Step 1: Generate client fingerprint ──────────────────────────────────

    private fun generateFingerprint(
        context: Context,
        reportMode: Int,
        callback: (String) -> Unit
    ) {
        loadPenInkLibrary()
        // The cached clientFp is returned when needsNewFingerprint allows it; otherwise a new one
        // is generated at the STABLE level.
        if (!needsNewFingerprint(getClientFp(), reportMode)) {
            callback(getClientFp())
            return
        }
        PenInkSdkClient.generateClientFp(
            context,
            stabilityLevel = StabilityLevel.STABLE,
            callback = object : ResultCallback<String> {
                override fun onSuccess(result: String?) {
                    LogHelper.i(TAG, "generateFingerprint b success!")
                    // A null or empty result is neither stored nor passed on, so the chain stops
                    // here, just as it does in onFailure.
                    if (!result.isNullOrEmpty()) {
                        setClientFp(result)
                        callback(result)
                    }
                }
                override fun onFailure(msg: String) {
                    LogHelper.i(TAG, "generateFingerprint b onFailure $msg")
                }
            }
        )
    }

    // ─── Step 2: Register with the fingerprint server ─────────────────────────

    private fun requestServer(
        context: Context,
        reportMode: Int,
        url: String,
        callback: (String) -> Unit
    ) {
        loadPenInkLibrary()
        // The cached serverToken is reused under the same rules as the client fingerprint; the
        // saved PenInk version those rules check is set only by handleServerResponse.
        if (!needsNewFingerprint(getServerToken(), reportMode)) {
            callback(getServerToken())
            return
        }
        // EnvRiskCallback turns the collected server info into a signed POST, whose response
        // reaches handleServerResponse, which then calls callback.
        PenInkSdkClient.collectServerInfo(context, callback = EnvRiskCallback(context, url, callback))
    }

    // ─── Step 3: Report environment + DMA status (fire-and-forget) ────────────

    private fun reportWithDma(context: Context, url: String) {
        // In this path the DMA status is the only caller-side extra field; reportEnvInfo adds its
        // own string entries to this same map.
        val ext = mutableMapOf<String, Any>()
        ext["dmaType"] = UserInformation.getInstance().getDMAStatus()
        reportEnvInfo(context, url, ext)
    }

    /**
     * Collects the Firebase instance id, the integrity token and the device environment info,
     * then POSTs them to [url]. Runs on the IO dispatcher via GlobalScope.
     */
    fun reportEnvInfo(context: Context, url: String, ext: MutableMap<String, Any>?) {
        // Runs on the IO dispatcher in GlobalScope, so the report is not tied to any lifecycle and
        // the caller returns at once; any exception inside is logged and the report is dropped.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                loadPenInkLibrary()
                // Assigns the shared field from a background thread; buildFingerprintHash returns
                // the existing value when it is already set.
                fingerprint = buildFingerprintHash()

                // Each suspend helper resolves to an empty string or null on failure instead of
                // throwing, so one missing signal does not stop the report.
                val firebaseId = fetchFirebaseInstanceId(context)

                // When the package name contains the marker checked by isSamsungPackage, no
                // integrity token is requested and an empty string is sent.
                val integrityToken = if (isSamsungPackage(context)) {
                    LogHelper.i(TAG, "samsung package, skip getIntegrityToken")
                    ""
                } else {
                    requestIntegrityToken(context, fingerprint)
                }

                // When ext is given it is changed in place, so the caller's map gains these keys.
                val allParams = ext ?: LinkedHashMap()
                allParams["firebaseInstanceId"] = firebaseId
                allParams["nonce"] = fingerprint
                allParams["integrityToken"] = integrityToken

                // Device info entries are added last and overwrite any earlier key with the same
                // name.
                val serverParams = fetchServerParams(context)
                serverParams?.let { allParams.putAll(it) }

                // addBaseParams adds game ids, versions and the cached tokens, then computes a
                // sign over everything already present, so every other field must be in the map
                // before this call.
                val params = addBaseParams(RequestEntity.obtain(allParams))
                postRequest(context, url, params)
            } catch (e: Exception) {
                LogHelper.e(TAG, "Exception-RER-message:${e.message}")
            }
        }
    }

    // ─── Private helpers ───────────────────────────────────────────────────────

    private suspend fun fetchFirebaseInstanceId(context: Context): String =
        suspendCoroutine { cont ->
            IntegrityTokenProvider.fetch(context, object : IntegrityTokenProvider.Callback {
                // Each callback resumes exactly once, and a failure resumes with an empty string,
                // so the coroutine continues whichever callback the provider calls.
                override fun onSuccess(token: String) {
                    LogHelper.i(TAG, "getFirebaseId success $token")
                    cont.resume(token)
                }
                override fun onFail(error: Int, message: String?) {
                    LogHelper.i(TAG, "getFirebaseId error=$error ,msg=$message")
                    cont.resume("")
                }
            })
        }

    /**
     * True only for a non-null context whose package name contains the literal shown; a null
     * context gives false.
     */
    private fun isSamsungPackage(context: Context?): Boolean =
        context?.packageName?.contains(".samsung") == true

    /**
     * Requests an integrity token bound to nonce, which reportEnvInfo passes as the fingerprint
     * derived from getGaid; a failure resumes with an empty string so the report still goes out.
     */
    private suspend fun requestIntegrityToken(context: Context, nonce: String): String =
        suspendCoroutine { cont ->
            NonceProvider.fetch(context, nonce, object : NonceProvider.Callback {
                override fun onSuccess(token: String) {
                    LogHelper.i(TAG, "NonceProvider success!")
                    cont.resume(token)
                }
                override fun onFail(error: Int, message: String?) {
                    LogHelper.i(TAG, "NonceProvider error! $error  $message")
                    cont.resume("")
                }
            })
        }

    /**
     * Resolves to null when PenInk fails or returns null, and otherwise to a mutable copy of the
     * device info.
     */
    private suspend fun fetchServerParams(context: Context): Map<String, String>? =
        suspendCoroutine { cont ->
            loadPenInkLibrary()
            PenInkSdkClient.collectDeviceInfo(context, callback = object : ResultCallback<Map<String, String>> {
                override fun onSuccess(result: Map<String, String>?) {
                    LogHelper.i(TAG, "der success")
                    // The elvis return resumes with null and leaves onSuccess, so cont is resumed
                    // exactly once on every path.
                    val mutable = result?.toMutableMap() ?: return cont.resume(null)
                    // In a cloud environment the envr2 entry is set to -1 before the map is
                    // returned.
                    if (SDKInformation.isCloudEnvironment(context)) mutable["envr2"] = "-1"
                    cont.resume(mutable)
                }
                override fun onFailure(msg: String) {
                    LogHelper.w(TAG, "der fail msg = $msg")
                    cont.resume(null)
                }
            })
        }

    /**
     * Computed only while fingerprint is empty: it digests the value from getGaid and then
     * Base64-encodes the bytes of the digest string, so once this gives a non-empty value later
     * calls skip the work.
     */
    private fun buildFingerprintHash(): String {
        if (StringUtils.isEmpty(fingerprint)) {
            val digest = Digests.digest(SDKInformation.getInstance().getGaid())!!
            fingerprint = Base64Encoder.encode(digest.toByteArray())
        }
        return fingerprint
    }

    /**
     * Empty strings and a 0 timestamp make the first check in needsNewFingerprint return true, so
     * the next fetchFingerprint regenerates both values.
     */
    private fun clearFingerprintState() {
        setPenInkVersionFp("")
        setServerToken("")
        setClientFp("")
        setFpGeneratedTimestamp(0)
    }

    // ─── Server response handling ──────────────────────────────────────────────

    private fun handleServerResponse(data: JSONObject?, succeedCallback: (String) -> Unit) {
        // A response whose code is not 200, or none, clears all stored state and does not call
        // succeedCallback. A 200 response stores serverToken (empty if absent), records the
        // current PenInk version and time, and then passes the token on.
        if (data == null || data.optInt("code") != SUCCESS_CODE) {
            LogHelper.w(TAG, "fgr reset fp!")
            clearFingerprintState()
        } else {
            setServerToken(data?.optString("serverToken") ?: "")
            setPenInkVersionFp(PenInkSdkClient.getVersion())
            // The timestamp and version are saved here rather than when the client fingerprint is
            // made, so the interval checks for both stages count from the last stored token.
            setFpGeneratedTimestamp(System.currentTimeMillis())
            succeedCallback(getServerToken())
        }
    }

    // ─── HTTP requests ─────────────────────────────────────────────────────────

    private fun postRequest(context: Context, url: String, params: Map<String, String>) {
        // ReportCallback only logs the result; nothing is retried or returned to the caller.
        val client = HttpClient.getInstance()
        val request = HttpRequest.newRequest()
        request.setContext(context)
        request.setRequestType(3)
        request.setUrl(url)
        request.setParams(params)
        request.setDataType(4)
        request.setResponseListener(ReportCallback())
        client.execute(request)
    }

    private fun postRequestWithCallback(
        context: Context,
        url: String,
        params: Map<String, String>,
        callback: (String) -> Unit
    ) {
        // Uses the same request setup as postRequest, but the response goes through PostCallback
        // to handleServerResponse.
        val client = HttpClient.getInstance()
        val request = HttpRequest.newRequest()
        request.setContext(context)
        request.setRequestType(3)
        request.setUrl(url)
        request.setParams(params)
        request.setDataType(4)
        request.setResponseListener(PostCallback(callback))
        client.execute(request)
    }

    // ─── Parameter builders ────────────────────────────────────────────────────

    private fun addBaseParams(params: MutableMap<String, String>): MutableMap<String, String> {
        // These entries overwrite any same-named keys collected earlier, such as serverToken or
        // clientFp coming from device info.
        val config = SDKInformation.getInstance().getConfigMap()
        params["gameId"] = config.getStringData("PRODUCTID")
        params["gameCode"] = config.getStringData("GAMECODE")
        params["peninkSdkVersion"] = PenInkSdkClient.getVersion()
        params["serverToken"] = getServerToken()
        params["clientFp"] = getClientFp()
        // The sign string is built from every entry present, including those just added, with
        // SECRETKEY from config; its digest is stored last so it is not part of its own input.
        val sign = SignUtils.buildSignString(params, config.getStringData("SECRETKEY"))
        params["sign"] = Digests.digest(sign)
        return params
    }

    /**
     * Builds the registration request from publishing, app, user and device fields plus the
     * installed-apps list, then signs it the same way as addBaseParams.
     */
    private fun addFingerprintParams(params: MutableMap<String, String>): MutableMap<String, String> {
        params["publishPlatForm"] = SDKInformation.getInstance().getMetaData().getStringData("RiverSDK.PublishPlatform")
        params["channelId"] = SDKInformation.getInstance().getMetaData().getStringData("RiverSDK.PublishPlatform")
        params["apps"] = AppListHelper.getInstance().getInstalledApps()
        params["dmaType"] = UserInformation.getInstance().getDMAStatus()
        params["customUserId"] = SDKInformation.getInstance().getGaid()
        params["sdkVersion"] = SDKInformation.getInstance().getSdkVersion()
        params["sdkVersionName"] = SDKInformation.getInstance().getSdkVersionName()
        params["ptCode"] = SDKInformation.getInstance().getConfigMap().getStringData("PTCODE")
        params["gameId"] = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID")
        params["gameCode"] = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE")
        params["devicePlate"] = SDKInformation.getInstance().getDevicePlate()
        // Booleans are sent in their toString form, true or false.
        params["isFirst"] = UserInformation.getInstance().getFirstRunFlag().toString()
        params["Isdblink"] = UserInformation.getInstance().getDeeplinkFlag().toString()
        params["deepLinkURL"] = UserInformation.getInstance().getDeepLinkURL()
        params["appLanguage"] = UserInformation.getInstance().getAppLanguage()
        params["peninkSdkVersion"] = PenInkSdkClient.getVersion()
        params["serverToken"] = getServerToken()
        params["clientFp"] = getClientFp()
        val sign = SignUtils.buildSignString(
            params,
            SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY")
        )
        params["sign"] = Digests.digest(sign)
        return params
    }

    // ─── Decision logic ────────────────────────────────────────────────────────

    private fun needsNewFingerprint(oldFp: String?, reportMode: Int): Boolean {
        // A missing cached value or a missing saved PenInk version forces regeneration before any
        // version or time check.
        if (oldFp.isNullOrEmpty() || getPenInkVersionFp().isEmpty()) {
            LogHelper.w(TAG, "needGenNewFp oldFp or fpByPenInkVersion is empty!")
            return true
        }
        try {
            val currVersion = PenInkSdkClient.getVersion()
            // Compares version parts from left to right and returns true as soon as a saved part
            // is lower than the current one; for example, saved 1.3.0 against current 1.2.5 passes
            // the first two parts and returns true at the third (0 < 5). Non-numeric parts, or a
            // saved version with more parts than the current one, throw, and the catch treats that
            // as needing regeneration.
            val savedVersion = getPenInkVersionFp().split(".")
            var i = 0
            for (s in savedVersion) {
                if (s.toInt() < currVersion.split(".")[i].toInt()) {
                    LogHelper.w(
                        TAG,
                        "needGenNewFp currPenInkSDKVersion = $currVersion fpByPenInkVersion = ${getPenInkVersionFp()}"
                    )
                    return true
                }
                i++
            }
        } catch (e: Exception) {
            LogHelper.e(TAG, "needGenNewFp error = ${e.message}")
            return true
        }

        // With the version unchanged, REPORT_MODE_ONCE keeps the cached value, REPORT_MODE_ALWAYS
        // always regenerates, a listed day count compares elapsed milliseconds, and any other
        // value keeps the cached value.
        return when {
            reportMode == REPORT_MODE_ONCE -> false
            reportMode == REPORT_MODE_ALWAYS -> true
            REGEN_INTERVAL_DAYS.contains(reportMode) -> {
                val now = System.currentTimeMillis()
                (now - getFpGeneratedTimestamp() > reportMode * 24L * 60 * 60 * 1000)
                    .also { need ->
                        if (need) {
                            LogHelper.w(
                                TAG,
                                "needGenNewFp fpGeneratedTimestamp = ${getFpGeneratedTimestamp()} currentTime = $now"
                            )
                        }
                    }
            }
            else -> false
        }
    }

    // ─── Callback classes ──────────────────────────────────────────────────────

    private class ReportCallback : HttpRequest.ResponseListener {
        /**
         * Logs the response body only; the report outcome changes no stored state.
         */
        override fun onRespond(respond: HttpClient.HttpResponse?) {
            LogHelper.d(TAG, "report result:${respond?.results}")
        }
    }

    private class PostCallback(
        private val callback: (String) -> Unit
    ) : HttpRequest.ResponseListener {
        override fun onRespond(respond: HttpClient.HttpResponse?) {
            LogHelper.d(TAG, "onRespond:$respond")
            try {
                // An empty or missing body yields null, which handleServerResponse treats as a
                // non-200 response; malformed JSON is logged and the callback is not called.
                val json = if (!StringUtils.isEmpty(respond?.results)) {
                    JSONObject(respond?.results ?: "{}")
                } else null
                handleServerResponse(json, callback)
            } catch (e: JSONException) {
                LogHelper.e(TAG, "${e.message}")
            }
        }
    }

    private class EnvRiskCallback(
        private val context: Context,
        private val url: String,
        private val callback: (String) -> Unit
    ) : ResultCallback<String> {
        override fun onSuccess(result: String?) {
            LogHelper.i(TAG, "EnvRiskCallback success!")

            // An empty server info result stops the chain without calling callback.
            if (result.isNullOrEmpty()) {
                return
            }
            try {
                // Server info from the PenInk SDK is sent as flat request parameters
                val json = JSONObject(result)
                val data = mutableMapOf<String, String>()
                // Every top-level key is flattened to a string with optString, so nested objects
                // are sent as their JSON text.
                for (key in json.keys()) {
                    data[key] = json.optString(key)
                }
                // addFingerprintParams adds its fields after the server info, replacing any
                // same-named keys, and signs the combined map.
                val params = addFingerprintParams(RequestEntity.obtain(data))
                postRequestWithCallback(context, url, params, callback)
            } catch (e: JSONException) {
                LogHelper.e(TAG, "${e.message}")
            }
        }

        /**
         * A failure is only logged and callback is not called, so the later steps of
         * fetchFingerprint do not run.
         */
        override fun onFailure(msg: String) {
            LogHelper.i(TAG, "EnvRiskCallback onFailure $msg")
        }
    }
}
