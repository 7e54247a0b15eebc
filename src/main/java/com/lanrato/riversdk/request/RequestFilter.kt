/*
 * Decides which outgoing POST requests the request interceptor should handle, using allow and
 * block sets for hosts, paths and full URLs. The sets are concurrent collections, so rules can be
 * added from any thread while requests are being checked. shouldIntercept reduces the URL to the
 * first host label and a path without its leading slash, then applies the rules in a fixed order.
 * Later rules can override earlier ones. The object also holds a one-shot extra-parameter store
 * (putExtra and takeExtra), a whitelist of parameter keys, and reads the RSA key from the SDK
 * config store.
 */
package com.lanrato.riversdk.request

import android.net.Uri
import android.text.TextUtils
import com.lanrato.riversdk.common.utils.HostUtil
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.interceptor.RequestInterceptor
import com.lanrato.riversdk.util.StringUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

object RequestFilter : RequestInterceptor.Filter {
    private const val POST_METHOD = "POST"

    const val DEFAULT_CRYPTO_KEY = "1234567890123456"

    /**
     * Allow and block sets are all empty at first, so nothing matches until rules are added.
     */
    private val allowedUrls: MutableSet<String> = CopyOnWriteArraySet()
    private val blockedUrls: MutableSet<String> = CopyOnWriteArraySet()
    private val allowedPaths: MutableSet<String> = CopyOnWriteArraySet()
    private val blockedPaths: MutableSet<String> = CopyOnWriteArraySet()
    private val allowedHosts: MutableSet<String> = CopyOnWriteArraySet()
    private val blockedHosts: MutableSet<String> = CopyOnWriteArraySet()
    private val allowedParamKeys: MutableSet<String> = CopyOnWriteArraySet()
    private val extraParams: MutableMap<String, String> = ConcurrentHashMap()

    fun addAllowedParamKey(paramsKey: String) {
        // Each add method silently ignores empty strings.
        if (StringUtils.isNotEmpty(paramsKey)) {
            allowedParamKeys.add(paramsKey)
        }
    }

    fun addBlockedPath(path: String) {
        if (StringUtils.isNotEmpty(path)) {
            blockedPaths.add(path)
        }
    }

    fun addBlockedUrl(url: String) {
        if (StringUtils.isNotEmpty(url)) {
            blockedUrls.add(url)
        }
    }

    fun addAllowedPath(path: String) {
        if (StringUtils.isNotEmpty(path)) {
            allowedPaths.add(path)
        }
    }

    fun addAllowedUrl(url: String) {
        if (StringUtils.isNotEmpty(url)) {
            allowedUrls.add(url)
        }
    }

    fun takeExtra(key: String?): String? {
        // Each value can be taken only once, because it is removed on read. A missing or empty key
        // returns an empty string, not null.
        if (StringUtils.isNotEmpty(key) && extraParams.containsKey(key)) {
            return extraParams.remove(key)
        }
        return ""
    }

    fun isKeyAllowed(key: String): Boolean {
        // An empty key counts as allowed, as does any key added through addAllowedParamKey.
        return TextUtils.isEmpty(key) || allowedParamKeys.contains(key)
    }

    // Only POST requests are matched against the host, path and url rules
    override fun shouldIntercept(
        url: String,
        method: String?,
        headers: MutableMap<String, String>?
    ): Boolean {
        if (!POST_METHOD.equals(method, ignoreCase = true)) return false
        try {
            val parsedUri = Uri.parse(url)
            var path = parsedUri.path
            // Paths are compared without the leading slash, so "/v1/login" must be registered as
            // "v1/login".
            if (path?.startsWith("/") == true) path = path.substring(1)

            var host = parsedUri.host
            // An IP host is replaced by the "Host" header
            if (host != null && HostUtil.isIpAddress(host)) {
                // This lookup uses the exact key "Host". If the header is missing or empty, the
                // request is not handled.
                host = headers?.get("Host")
                if (host.isNullOrEmpty()) return false
            }

            // Only the first label of the host name is matched
            if (host?.contains(".") == true) {
                val split = host.split(".")
                // For example, "api.example.com" becomes "api". Any host with the same first label
                // matches the same rules.
                if (split.isNotEmpty()) host = split[0]
            }
            if (host.isNullOrEmpty()) return false

            var shouldHandle = false
            // The host rule only starts the decision. Each later rule, when its set is non-empty,
            // can turn it on or off.
            if (!blockedHosts.contains(host) && allowedHosts.contains(host)) {
                shouldHandle = true
            }
            if (allowedPaths.isNotEmpty()) {
                // An allowed path turns handling on even if the host did not match.
                shouldHandle = shouldHandle || allowedPaths.contains(path)
            }
            if (blockedPaths.isNotEmpty()) {
                // A blocked path turns handling off, but only until the URL rules below run.
                shouldHandle = shouldHandle and !blockedPaths.contains(path)
            }
            if (allowedUrls.isNotEmpty()) {
                // An allowed URL turns handling back on. For example, a URL in allowedUrls whose
                // path is in blockedPaths is still handled.
                shouldHandle = shouldHandle or allowedUrls.contains(url)
            }
            if (blockedUrls.isNotEmpty()) {
                // The blocked-URL check runs last, so a blocked URL is never handled, whatever the
                // earlier rules decided.
                shouldHandle = shouldHandle and !blockedUrls.contains(url)
            }
            return shouldHandle
        } catch (e: Exception) {
            // Any parsing failure means the request is left alone.
            return false
        }
    }

    fun getRsaSecretKey(): String {
        // Read fresh from the SDK config store on each call rather than cached here.
        return SDKInformation.getInstance().getConfigStore().getStringData("RSA_SECRETKEY")
    }

    fun putExtra(key: String, value: String) {
        // Both key and value must be non-empty. A later put with the same key replaces the earlier
        // value.
        if (StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(value)) {
            extraParams[key] = value
        }
    }
}
