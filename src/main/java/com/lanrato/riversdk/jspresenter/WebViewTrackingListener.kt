/*
 * Follows a web view's lifecycle for tracking: init hands the SDK base URL to the operation
 * tracker, and each load records the URL and checks it. Close reports the collected operations,
 * then runs the page-close handler if the check flagged it.
 */
package com.lanrato.riversdk.jspresenter

import com.lanrato.riversdk.core.monitor.WebOperationTrackManager
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.urlconfig.SDKUrlProvider
import com.lanrato.riversdk.webaction.WebPageCloseHandler
import com.lanrato.riversdk.webtrack.WebTracker.UrlRecorder
import com.lanrato.riversdk.webview.WebViewLifecycleListener

class WebViewTrackingListener : WebViewLifecycleListener {
    /**
     * Overwritten by every load, so only the last loaded URL decides; cleared after handling so
     * one close runs the handler once.
     */
    private var pendingReport = false

    override fun onLoadUrl(webView: SDKWebView, url: String) {
        pendingReport = WebPageCloseHandler.checkUrl(webView.getContext(), url)

        UrlRecorder.getInstance().record(url)
    }

    override fun onInit(webView: SDKWebView) {
        WebOperationTrackManager.getInstance()
            .setSDKBaseUrl(SDKUrlProvider.getInstance().getBaseUrl())
    }

    override fun onClose(webView: SDKWebView) {

        WebOperationTrackManager.getInstance().reportOperations()

        if (pendingReport) {
            WebPageCloseHandler.handle(webView.getContext())
            pendingReport = false
        }
    }
}
