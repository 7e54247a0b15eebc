/*
 * Loads the SDK configuration during global init and pushes it into process-wide singletons.
 * SDKInformation is initialised from the SDKConfig class name before any step that reads the river
 * SDK settings or the theme color. User information is initialised and then cleared, and skin,
 * language and product configuration are refreshed. configureNetworkFilters then registers hosts
 * and paths on SDKTrackNetWorkInterceptor and starts a RemoteConfigTask, so remote config begins
 * only after the filters are set.
 */
package com.lanrato.riversdk.init

import android.content.Context
import com.lanrato.riversdk.billing.ProductConfigManager
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.config.ConfigReader
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.interceptor.SDKTrackNetWorkInterceptor
import com.lanrato.riversdk.core.view.SDKProgressDialog
import com.lanrato.riversdk.global.GlobalSDKApi
import com.lanrato.riversdk.globalconfig.GlobalContext
import com.lanrato.riversdk.globalconfig.GlobalHelper
import com.lanrato.riversdk.skin.SkinInfo
import com.lanrato.riversdk.util.StringUtils

class InitSdkParamsTask(context: Context, sdkApi: GlobalSDKApi) : GlobalInitTask(
    "InitSDKParamsTask",
    context,
    sdkApi,
    3,
    true
) {
    override fun execute() {
        // 首先从配置文件中获取river_sdk_settings的配置
        val config = "com.lanrato.riversdk.core.config.SDKConfig"
        SDKInformation.getInstance().initSDKConfig(getContext(), config)
        SDKInformation.getInstance().setSupportedLanguages(GlobalHelper.getSupportedLanguages())
        UserInformation.getInstance().init(getContext())
        // 清楚SDK相关数据
        UserInformation.getInstance().clearInfo(getContext())
        // 更新皮肤信息
        SkinInfo.update(getContext())
        // 更新海外SDK语言
        GlobalHelper.updateLanguage(getContext(), SDKInformation.getInstance().getRiverSDKSettings(getContext()).appLanguage)
        // 初始化商品配置信息
        ProductConfigManager.getInstance().init(getContext())
        // 动态修改弹窗主题色
        val themeColor = GlobalContext.getSdkConfig().getThemeColor()
        // The theme color is applied only when configured; an empty value leaves the progress
        // dialog color as it was.
        if(StringUtils.isNotEmpty(themeColor)) {
            SDKProgressDialog.setThemeColor(ResourceUtils.getColor(getContext(),themeColor))
        }
        configureNetworkFilters(getContext())
    }

    /**
     * The two default allow hosts are added on every call, before any paths read from config.
     */
    private fun configureNetworkFilters(context: Context) {
        // add default filter
        SDKTrackNetWorkInterceptor.addAllowHosts(mutableListOf("gpassport", "gstore"))
        // get filter lists from config
        var blockUrlPaths: CharSequence? = ConfigReader.getString(context, "RIVERSDK_EVENT_REPORT_BLOCK_URL_PATHS", "")
        var allowUrlPaths: CharSequence? = ConfigReader.getString(context, "RIVERSDK_EVENT_REPORT_ALLOW_URL_PATHS", "")
        // Each config value is a comma-separated list, so "a/b,c/d" becomes ["a/b", "c/d"]. An
        // empty string is turned into null first, because "".split(",") would otherwise add a
        // single empty path.
        if (blockUrlPaths!!.isEmpty()) {
            blockUrlPaths = null
        }
        blockUrlPaths?.let { SDKTrackNetWorkInterceptor.addBlockPaths(it.split(",").toList()) }
        if (allowUrlPaths!!.isEmpty()) {
            allowUrlPaths = null
        }
        allowUrlPaths?.let { SDKTrackNetWorkInterceptor.addAllowPaths(it.split(",").toList()) }

        // start the remote config task
        RemoteConfigTask(context).start()
    }

    companion object {
        private const val TAG = "InitSDKParamsTask"
    }
}
