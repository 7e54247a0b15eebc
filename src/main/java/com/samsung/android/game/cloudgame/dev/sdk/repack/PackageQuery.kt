/*
 * Reads package and application metadata through the context's PackageManager. It uses the
 * flags-object overloads on API 33 and later and the deprecated int-flag overloads before that.
 * Each lookup runs inside runCatching, so a failure such as an unknown package name goes to the
 * shared error handler, which logs it, and the caller gets null instead of an exception.
 */
package com.samsung.android.game.cloudgame.dev.sdk.repack

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

class PackageQuery {

    private val platformUtil = PlatformUtil.instance
    private val errorHandler = PackageErrorHandler.instance

    fun getServiceApplicationInfo(context: Context): ApplicationInfo? {
        // Returns null when the service package is not installed, so callers must handle absence.
        return getApplicationInfo(context, SERVICE_PACKAGE_NAME)
    }

    /**
     * GET_PERMISSIONS makes the result include the package's permission data.
     */
    fun getPackageInfo(context: Context, packageName: String): PackageInfo? =
        runCatching {
            with(context.packageManager) {
                if (platformUtil.isApi33OrLater()) {
                    getPackageInfo(
                        packageName,
                        PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS.toLong())
                    )
                } else {
                    @Suppress("DEPRECATION")
                    getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)
                }
            }
        }.onFailure {
            // The exception is logged, and getOrNull then turns the failure into a null result.
            errorHandler(it)
        }.getOrNull()

    private fun getApplicationInfo(context: Context, packageName: String): ApplicationInfo? =
        runCatching {
            with(context.packageManager) {
                if (platformUtil.isApi33OrLater()) {
                    // Zero flags request only the basic application info, with no optional extra
                    // data.
                    getApplicationInfo(
                        packageName,
                        PackageManager.ApplicationInfoFlags.of(0L)
                    )
                } else {
                    @Suppress("DEPRECATION")
                    getApplicationInfo(
                        packageName,
                        0
                    )
                }
            }
        }.onFailure {
            errorHandler(it)
        }
            .getOrNull()

    companion object {
        private const val SERVICE_PACKAGE_NAME = "com.samsung.android.game.cloudgame.service"
    }
}
