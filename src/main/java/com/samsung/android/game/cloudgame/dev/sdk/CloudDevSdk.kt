/*
 * Requests values from, and sends data to, the service package that PackageQuery looks up, and
 * reports every outcome through CloudDevCallback. Both request and send first confirm that the
 * service is a system app. They then validate the tag and input, and only after that hand off to
 * CloudRequestClient. A failed check calls onError synchronously and stops. The response lambda
 * checks the tag, then either parses a JSON payload into a string map for onSuccess or passes the
 * payload text to onError.
 */
package com.samsung.android.game.cloudgame.dev.sdk

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import com.samsung.android.game.cloudgame.dev.sdk.repack.CloudDevLogTree
import com.samsung.android.game.cloudgame.dev.sdk.repack.Logger
import com.samsung.android.game.cloudgame.dev.sdk.repack.PackageQuery
import org.json.JSONObject

object CloudDevSdk {
    val versionName: String
        get() = "1.1.1"
    val versionCode: String
        get() = "10"

    /**
     * Runs once, when the object is first accessed, so SDK logging goes to CloudDevLogTree from
     * the first call.
     */
    init {
        with(Logger) {
            // Drop any previously planted trees before planting the SDK's own one.
            synchronized(trees) {
                trees.clear()
                treeArray = arrayOf()
            }
            plant(CloudDevLogTree())
            debug("Hello CloudDevSdk - $versionName ($versionCode)")
        }
    }

    fun isCloudEnvironment(context: Context): Boolean {
        Logger.debug("Check CloudEnvironment")
        val packageQuery = PackageQuery()
        val serviceApplicationInfo = packageQuery.getServiceApplicationInfo(context)
        // The service counts only when it is installed as a system app or as an update of one.
        val isCloudEnvironment = if (serviceApplicationInfo == null) {
            false
        } else serviceApplicationInfo.flags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
        Logger.debug("isCloudEnvironment? $isCloudEnvironment")
        return isCloudEnvironment
    }

    @Deprecated(
        message = "Add parameter named tag.",
        replaceWith = ReplaceWith("request(context, tag, kinds, callback)")
    )
    fun request(context: Context, kinds: List<String>, callback: CloudDevCallback) {
        Logger.loge("Using deprecated request.")
        // The deprecated path cannot take a caller tag, so it always reports under "dev" through
        // CompatibleCallback.
        request(context, CALLBACK_DEFAULT_TAG, kinds, createCompatibleCallback(callback))
    }

    fun request(context: Context, tag: String, kinds: List<String>, callback: CloudDevCallback) {
        Logger.debug("Request kinds: $kinds")

        // Checks run in this order, and the first failure is the one reported. For example, an
        // empty tag outside the cloud environment is reported as the environment error.
        if (!isCloudEnvironment(context)) {
            handleError(callback, tag, "This is not CloudEnvironment")
            return
        }

        if (tag.isEmpty()) {
            handleError(callback, tag, "Empty tag value is detected")
            return
        }

        if (kinds.isEmpty()) {
            handleError(callback, tag, "Empty kind list is detected")
            return
        }

        Logger.debug("Check permissions")

        // Any exception from the permission check is turned into an onError call that carries its
        // message.
        try {
            tryCheckPermissions(context, kinds)
        } catch (e: Exception) {
            handleError(callback, tag, e.message ?: "Unknown error: $e")
            return
        }
        Logger.debug("Check permissions passed")

        val startTime = System.currentTimeMillis()
        Logger.debug("Request started")

        // A request passes its kinds with an empty data map, whereas send passes its keys together
        // with the full map.
        CloudRequestClient(context, tag).send(kinds, emptyMap()) { response ->

            if (tag != response.tag) {
                throw IllegalArgumentException("Not matching Tags. (${tag}, ${response.tag})")
            }

            val delta = System.currentTimeMillis() - startTime
            Logger.debug("[${response.tag}] Request response received (${delta} ms)")

            val payload = response.payload
            when (response.success) {
                true -> {
                    // The payload is parsed as a JSON object and each value is read with
                    // getString. Non-string values therefore arrive as text, e.g. {"a":1} gives a
                    // = "1".
                    val kinds = JSONObject(payload).toKindsMap()
                    callback.onSuccess(response.tag, kinds)

                }

                else -> {
                    // On failure, the raw payload text becomes the error message.
                    handleError(callback, response.tag, payload)
                }
            }

            Logger.debug("Request finished")
        }
    }

    @Deprecated(
        message = "Add parameter named tag.",
        replaceWith = ReplaceWith("send(context, tag, data, callback)")
    )
    fun send(context: Context, data: Map<String, String>, callback: CloudDevCallback) {
        Logger.loge("Using deprecated send.")
        send(context, CALLBACK_DEFAULT_TAG, data, createCompatibleCallback(callback))
    }

    /**
     * Unlike request, send runs no permission check. It only validates the environment, the tag
     * and the data.
     */
    fun send(context: Context, tag: String, data: Map<String, String>, callback: CloudDevCallback) {
        Logger.debug("Send data: $data")

        if (!isCloudEnvironment(context)) {
            handleError(callback, tag, "This is not CloudEnvironment")
            return
        }

        if (tag.isEmpty()) {
            handleError(callback, tag, "Empty tag value is detected")
            return
        }

        if (data.isEmpty()) {
            handleError(callback, tag, "Empty data map is detected")
            return
        }

        val startTime = System.currentTimeMillis()
        Logger.debug("Send started")

        // Example: data {"x":"1"} is sent as kinds ["x"] together with the same map.
        CloudRequestClient(context, tag).send(data.keys.toList(), data) { response ->

            if (tag != response.tag) {
                throw IllegalArgumentException("Not matching Tags. (${tag}, ${response.tag})")
            }

            val delta = System.currentTimeMillis() - startTime
            Logger.debug("[${response.tag}] Send response received (${delta} ms)")

            val payload = response.payload
            when (response.success) {
                true -> {
                    val kinds = JSONObject(payload).toKindsMap()
                    callback.onSuccess(response.tag, kinds)
                }

                else -> {
                    handleError(callback, response.tag, payload)
                }
            }

            Logger.debug("Send finished")
        }
    }

    private fun createCompatibleCallback(deprecatedCallback: CloudDevCallback): CloudDevCallback {
        return CompatibleCallback(deprecatedCallback)
    }

    /**
     * Every failure path goes through here, so each error is both logged and delivered with its
     * tag.
     */
    private fun handleError(callback: CloudDevCallback, tag: String, message: String) {
        Logger.loge(message)
        callback.onError(tag, message)
    }

    /**
     * Looks at the permissions declared in the app's own manifest, not at whether they are
     * granted. A missing package info or no declared permissions gives false.
     */
    private fun hasPermission(context: Context, permissionName: String): Boolean {

        val packageQuery = PackageQuery()
        val appPackageInfo = packageQuery.getPackageInfo(context, context.packageName) ?: return false
        val appPermissions = appPackageInfo.requestedPermissions ?: return false

        for (permission in appPermissions) {
            if (permission == permissionName) {
                return true
            }
        }

        return false
    }

    /**
     * Copies every top-level key into a new map. Nested objects or arrays are stored as their JSON
     * text by getString.
     */
    private fun JSONObject.toKindsMap(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        keys().forEach { key ->
            val value = getString(key)
            map[key] = value
        }
        return map
    }

    /**
     * Only the kind "gaid" is checked, and every other kind passes. Example: target SDK 34 without
     * AD_ID declared throws "There is no AD_ID permission", while target SDK 32 skips the check.
     */
    private fun tryCheckPermissions(context: Context, kinds: List<String>) {

        for (kind in kinds) {
            when (kind) {
                "gaid" -> {
                    val gaidTargetSdk = Build.VERSION_CODES.TIRAMISU
                    val curSdk = context.applicationInfo.targetSdkVersion
                    if (curSdk >= gaidTargetSdk) {
                        if (!hasPermission(context, PERMISSION_GAID)) {
                            throw IllegalStateException("There is no AD_ID permission")
                        }
                    }
                }

                else -> {}
            }
        }
    }

    private const val PERMISSION_GAID = "com.google.android.gms.permission.AD_ID"
    private const val LOG_TAG = "CloudDevSdk"
    /**
     * Used by the deprecated overloads. It matches the tag that the deprecated CloudDevCallback
     * defaults pass.
     */
    private const val CALLBACK_DEFAULT_TAG = "dev"
}
