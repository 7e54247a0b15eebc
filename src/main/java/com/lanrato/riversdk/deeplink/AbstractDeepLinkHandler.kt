/*
 * Base class for deep-link handlers: subclasses supply the scheme URL and the web login and bind
 * flows from WebBridge. This class builds the web URL, decodes the Base64 data parameter and
 * builds JSON error results, while onActivityResult does nothing unless overridden.
 */
package com.lanrato.riversdk.deeplink

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Base64

import com.lanrato.riversdk.webnav.WebNavigator

import org.json.JSONObject

/**
 * 所有平台相关DeepLink Handler的抽象基类。
 *
 * 它继承自 [WebBridge]，因此子类需要实现 [buildSchemeUrl]、[webLogin]、[webBind]。
 */
abstract class AbstractDeepLinkHandler : WebBridge {

    /**
     * 当 Sdk 被拉起页面完成后处理的方法, 若需要处理回调的子类需要重写该方法
     */
    open fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {

    }

    /**
     * 构造最终的Url， 附加其他可选的参数
     */
    fun buildWebUrl(
        webUrl: String,
        deepLink: String,
        params: Bundle
    ): String {
        val schemeURL = buildSchemeUrl(deepLink)
        // The caller's Bundle is changed in place, so the schemeURL entry stays in params after
        // this returns.
        params.putString("schemeURL", schemeURL)
        return WebNavigator.appendParams(webUrl, params)
    }

    /**
     * 解码 deepLink 中 data 参数的内容
     */
    fun decodeDataParam(deepLink: String): String {
        // A missing data parameter becomes an empty string before decoding.
        val dataValue = Uri.parse(deepLink).getQueryParameter("data").orEmpty()
        return String(Base64.decode(dataValue, Base64.DEFAULT), Charsets.UTF_8)
    }

    /**
     * 构造错误结果
     */
    fun errorResult(errorCode: Int, errorMsg: String): JSONObject {
        return JSONObject()
            .put("result", errorCode.toString())
            .put("msg", errorMsg)
            .put("data", "")
    }
}
