/*
 * Builds URLs for the SDK's web pages and opens them in WebViewActivity. Each URL starts as a
 * parameter map from GlobalWebParamsWrapper, chosen by WebType or by a fixed UrlPaths entry, and
 * the inherited parseMap2URLString turns that map into a string. Every launch method except
 * openWebViewPage ends in buildWebViewIntent. That method sets the JS bridge class, the injected
 * object name, the presenter class, the content view path and the URL, then merges in the caller's
 * extras. Purchase flows first build the recharge URL, then wrap it as the forward target of a
 * direct-login URL and open it in a transparent page without a toolbar that carries the purchase
 * info.
 */
package com.lanrato.riversdk.webnav

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.DisPlayUtil
import com.lanrato.riversdk.globalconfig.GlobalContext
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.webveiew.WebViewActivity
import com.lanrato.riversdk.core.webveiew.model.WebviewOptions
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil.WebType
import com.lanrato.riversdk.skin.SkinInfo
import com.lanrato.riversdk.urls.UrlPaths
import com.lanrato.riversdk.webparams.GlobalWebParamsWrapper

/**
 * A singleton that extends WebViewUtil to reuse its URL flattening and page-opening helpers.
 */
object WebNavigator : WebViewUtil() {
    /**
     * The path is read from the global helper on every call rather than cached, so the next launch
     * picks up any change.
     */
    private fun getContentViewPath(): String = GlobalContext.getGlobalPermanentHelper().getContentViewPath()

    /**
     * 打开webview页面
     *
     * @param activity 跳转的当前activity
     * @param url      http协议url
     */
    fun openUrl(activity: Activity, url: String) {
        // The URL is not opened as given: it gets public parameters and is then embedded as the
        // forward target of the direct-login map.
        openWebViewUrl(
            activity,
            buildDirLoginUrlWithPublicParams(url),
            null
        )
    }

    fun buildFindPwdUrl(): String {
        // Uses the user-center parameter map, pointed at the find-password path instead of the
        // user-center URL.
        return parseMap2URLString(
            GlobalWebParamsWrapper.getUserCenterMap(UrlPaths.findPasswordUrl)
        )
    }

    fun buildServiceUrl(): String {
        // The service, skin policy and DMA builders share one pattern: public params plus a "url"
        // entry naming the target path, converted by RequestEntity.obtain into the form
        // parseMap2URLString takes.
        val bundle = GlobalWebParamsWrapper.getPublicParams()
        bundle.putString("url", UrlPaths.installServiceUrl)
        return parseMap2URLString(RequestEntity.obtain(bundle))
    }

    fun buildSkinPrivacyPolicyUrl(): String {
        val bundle = GlobalWebParamsWrapper.getPublicParams()
        bundle.putString("url", UrlPaths.privacyPolicyUrl)
        // Only the two skin policy builders add skinBrand to the public params.
        bundle.putString("skinBrand", SkinInfo.getSkinBrand())
        return parseMap2URLString(RequestEntity.obtain(bundle))
    }

    fun buildSkinServicePolicyUrl(): String {
        val bundle = GlobalWebParamsWrapper.getPublicParams()
        bundle.putString("url", UrlPaths.servicePolicyUrl)
        bundle.putString("skinBrand", SkinInfo.getSkinBrand())
        return parseMap2URLString(RequestEntity.obtain(bundle))
    }

    /**
     * These return the raw paths, with no public parameters appended, unlike the builders above.
     */
    val privacyVnUrl: String
        get() = UrlPaths.privacyVnUrl
    val serviceVnUrl: String
        get() = UrlPaths.serviceVnUrl

    private fun buildDirLoginUrl(forwardURL: String): String {
        // Unlike buildDirLoginUrlWithPublicParams, this adds no public parameters to the forward
        // URL; the purchase flow passes in a URL that buildWebViewUrl has already built.
        return parseMap2URLString(GlobalWebParamsWrapper.getDirLoginParamsMap(forwardURL))
    }

    fun buildDefaultDirLoginUrl(): String {
        // An empty forward URL still goes through the public-parameter step before it becomes the
        // forward target.
        return buildDirLoginUrlWithPublicParams("")
    }

    fun buildDmaUrl(): String {
        val bundle = GlobalWebParamsWrapper.getPublicParams()
        bundle.putString("url", UrlPaths.dmaUrl)
        return parseMap2URLString(RequestEntity.obtain(bundle))
    }

    fun appendPublicParams(url: String): String {
        return GlobalWebParamsWrapper.putPublicParams2URL(url)
    }

    fun appendParams(url: String, params: Bundle?): String {
        return GlobalWebParamsWrapper.putParams2URL(url, params)
    }

    /**
     * @param forwardUrl 转发的url（http请求）
     */
    fun buildDirLoginUrlWithPublicParams(forwardUrl: String): String {
        // The order matters: public params are appended to the forward URL first, and only then is
        // it embedded in the direct-login map, so they belong to the inner URL, not the outer one.
        return parseMap2URLString(
            GlobalWebParamsWrapper.getDirLoginParamsMap(GlobalWebParamsWrapper.putPublicParams2URL(forwardUrl))
        )
    }

    /**
     * 打开对应的webview页面
     *
     * @param activity
     * @param type     ｛@see WebType｝
     * @param icicle   按照具体的url拼接做入参
     * @param tag      回调tag 可直接传null
     */
    fun openWebView(activity: Activity, type: WebType, icicle: Bundle?, tag: String? = null) {
        // url 按原始 icicle 拼接，回调 tag 只放进启动 Activity 的 extras
        val extras = if (null == icicle) {
            Bundle()
        } else {
            // The copy leaves the caller's bundle unmodified, while every icicle entry still
            // reaches the activity as an extra.
            Bundle(icicle)
        }
        if (tag != null) {
            extras.putString("WEBVIEW_CALLBACK_TAG", tag)
        }
        val url = buildWebViewUrl(activity, type, icicle)
        openWebViewUrl(activity, url, extras)
    }

    /**
     * 跳转WebView界面
     *
     * @param activity
     * @param url
     */
    fun openWebViewUrl(activity: Activity, url: String, startActivityIntentExtras: Bundle?) {
        // Launches without a result; a null extras bundle adds nothing beyond the fixed intent
        // keys.
        startWebViewActivity(activity, url, getContentViewPath(), startActivityIntentExtras)
    }

    /**
     * 跳转WebView界面
     *
     * @param activity
     * @param type
     * @param icicle
     * @param requestCode
     */
    fun openWebViewForResult(activity: Activity, type: WebType, icicle: Bundle?, requestCode: Int) {
        // This overload passes no extras, so neither icicle entries nor a callback tag reach the
        // activity.
        val url = buildWebViewUrl(activity, type, icicle)
        openUrlForResult(activity, url, requestCode)
    }

    /**
     * 打开webview Activity，并设置webview信息
     *
     * @param activity
     * @param url
     * @param contentViewPath 要打开的文件相对地址
     * @param startActivityIntentExtras
     * @param requestCode
     */
    fun openWebViewForResult(
        activity: Activity,
        url: String,
        contentViewPath: String,
        startActivityIntentExtras: Bundle?,
        requestCode: Int
    ) {
        LogHelper.i(TAG, "openWebViewForResult requestCode = $requestCode")
        val intent = buildWebViewIntent(activity, url, contentViewPath, startActivityIntentExtras)
        // The result comes back to this activity's onActivityResult under requestCode.
        activity.startActivityForResult(intent, requestCode)
    }

    fun openUrlForResult(activity: Activity, url: String, requestCode: Int) {
        openWebViewForResult(activity, url, getContentViewPath(), null, requestCode)
    }

    fun openWebViewWithExtras(activity: Activity?, type: WebType?, icicle: Bundle?, extras: Bundle?) {
        // A null activity or type throws NullPointerException here; icicle is used only for the
        // URL, and extras go to the activity unchanged.
        openWebViewUrl(activity!!, buildWebViewUrl(activity, type!!, icicle), extras)
    }

    /* 不登陆拼接外链 */
    fun buildFaqUrlWithoutLogin(
        context: Context?,
        type: WebType,
        icicle: Bundle?
    ): String {
        // Only FAQ yields a URL; every other type returns an empty string.
        return when (type) {
            WebType.FAQ -> parseMap2URLString(
                GlobalWebParamsWrapper.getFAQMapWithoutLogin()
            )

            else -> ""
        }
    }

    /**
     * 拼接url外链
     *
     * @param context
     * @param type    ｛@see WebType｝
     * @param icicle
     * @return
     */
    fun buildWebViewUrl(
        context: Context?,
        type: WebType,
        icicle: Bundle?
    ): String {
        // Each type chooses its own parameter map, and only some maps receive context and icicle.
        // For example, FAQ ignores icicle, so openWebView(activity, FAQ, bundle) uses the bundle
        // only as launch extras. Types not listed give an empty string.
        return when (type) {
            WebType.FAQ -> parseMap2URLString(
                GlobalWebParamsWrapper.getFAQMap()
            )

            WebType.RECHARGE -> parseMap2URLString(
                GlobalWebParamsWrapper.getRechargeParams(context, icicle)
            )

            WebType.SELECT_RECHARGE -> parseMap2URLString(
                GlobalWebParamsWrapper.getSelectRechargeParams(context, icicle)
            )

            // The user-center URL is read from the global helper on each call.
            WebType.ACCOUNT -> parseMap2URLString(
                GlobalWebParamsWrapper.getUserCenterMap(GlobalContext.getGlobalPermanentHelper().getUserCenterUrl())
            )

            WebType.NOTIFICATION_FUNCTION -> parseMap2URLString(
                GlobalWebParamsWrapper.getNotificationFunctionMap(
                    context,
                    icicle
                )
            )

            WebType.FLOATVIEW_MENU -> parseMap2URLString(
                GlobalWebParamsWrapper.getFloatViewMenuMap(
                    context,
                    icicle
                )
            )

            WebType.WRITE_USER_INFO -> parseMap2URLString(
                GlobalWebParamsWrapper.getWriterUserInfoMap(context)
            )

            else -> ""
        }
    }

    /**
     * 跳转充值界面
     *
     * @param forwardUrl   转发的实际的url
     * @param purchaseInfo 充值相关数据
     * @param tag          回调TAG
     */
    fun openForwardPurchaseWebView(
        activity: Activity,
        forwardUrl: String,
        purchaseInfo: PurchaseInfo?,
        tag: String? = null
    ) {
        // A transparent page without a toolbar, with its close button kept visible and a dot
        // loading view.
        val options = WebviewOptions()
        options.setTransparent(true)
        options.setHideToolbar(true)
        options.setHideCloseButton(false)
        options.setShowDotLoadingView(true)
        // Both numbers are converted through DisPlayUtil.toDp against the activity before being
        // passed as the inner close button parameters.
        val buttonPadding = DisPlayUtil.toDp(activity, 20)
        options.setInnerCloseButtonParams(
            buttonPadding,
            DisPlayUtil.toDp(activity, 12)
        )
        // The 4 is only an initial size; the bundle holds the purchase info, the options and, when
        // given, the tag.
        val icicle = Bundle(4)
        icicle.putSerializable(
            "purchase_info",
            purchaseInfo
        )
        icicle.putParcelable("WEBVIEW_OPTIONS", options)
        if (tag != null) {
            icicle.putString("WEBVIEW_CALLBACK_TAG", tag)
        }
        // The forward URL is wrapped without public parameters because it is already a fully built
        // page URL.
        val forwardWebUrl = buildDirLoginUrl(forwardUrl)
        startWebViewActivity(activity, forwardWebUrl, getContentViewPath(), icicle)
    }

    /**
     * 跳转充值界面
     *
     * @param purchaseInfo 充值相关数据
     * @param tag          回调TAG
     */
    fun openRecharge(activity: Activity, purchaseInfo: PurchaseInfo?, tag: String? = null) {
        openPurchaseWebView(activity, purchaseInfo, tag, WebType.RECHARGE)
    }

    fun openSelectRecharge(activity: Activity, purchaseInfo: PurchaseInfo?, tag: String? = null) {
        openPurchaseWebView(activity, purchaseInfo, tag, WebType.SELECT_RECHARGE)
    }

    private fun openPurchaseWebView(
        activity: Activity,
        purchaseInfo: PurchaseInfo?,
        tag: String?,
        type: WebType
    ) {
        // This bundle only feeds URL building. For openRecharge(activity, info, "t"), RECHARGE
        // builds URL U from purchase_info, then openForwardPurchaseWebView wraps U and launches it
        // with purchase_info, the options and tag "t".
        val icicle = Bundle(1)
        icicle.putSerializable(
            "purchase_info",
            purchaseInfo
        )
        val url = buildWebViewUrl(activity, type, icicle)
        openForwardPurchaseWebView(activity, url, purchaseInfo, tag)
    }

    fun startWebViewActivity(
        activity: Activity,
        url: String,
        contentViewPath: String,
        startActivityIntentExtras: Bundle?
    ) {
        // This is the launch point shared by every launch without a result.
        val intent = buildWebViewIntent(activity, url, contentViewPath, startActivityIntentExtras)
        activity.startActivity(intent)
    }

    fun buildWebViewIntent(
        activity: Activity?, url: String,
        contentViewPath: String, startActivityIntentExtras: Bundle?
    ): Intent {
        val intent = Intent(activity, WebViewActivity::class.java)
        // Bundle.getString returns the default when the key is missing, so the elvis default only
        // applies when no extras bundle was passed.
        intent.putExtra(
            "JS_METHOD_CLASS_PATH",
            startActivityIntentExtras?.getString(
                "JS_METHOD_CLASS_PATH",
                "com.lanrato.riversdk.global.popup.GlobalPermanentPopupJSMethod"
            )
                ?: "com.lanrato.riversdk.global.popup.GlobalPermanentPopupJSMethod"
        )
        intent.putExtra("INJECT_OBJECT_NAME", "sdkCtrl")
        intent.putExtra(
            "ACTIVITY_PRESENTER_CLASS_PATH",
            "com.lanrato.riversdk.global.webview.presenter.WVActivityPresenter"
        )
        intent.putExtra("CONTENT_VIEW_PATH", contentViewPath)
        intent.putExtra("URL", url)
        if (null != startActivityIntentExtras) {
            // Caller extras are merged last, so a caller key such as "URL" or "CONTENT_VIEW_PATH"
            // replaces the value set above.
            intent.putExtras(startActivityIntentExtras)
        }
        return intent
    }

    /**
     * @param activity
     * @param type     ｛@see WebType｝
     * @param icicle   按照具体的url拼接做入参
     */
    fun openWebViewPage(
        activity: Activity?,
        type: WebType,
        icicle: Bundle?
    ) {
        val url = buildWebViewUrl(activity, type, icicle)
        // This path uses the inherited openWebPage rather than a WebViewActivity intent, so no
        // content view path or extras are supplied here.
        openWebPage(activity, url)
    }
}
