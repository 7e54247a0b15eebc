/*
 * Builds a full-screen overlay that hosts a pooled web view inside an inflated layout with an
 * optional toolbar, back and close buttons, a logo and an optional inner close button. The init
 * block inflates the layout, finds its views by resource name and hides them according to option
 * flags. It then gets a web view from the pool and sets it up in initWebView, which adds views to
 * the content frame found just before it. A back press first asks the web view whether a dialog
 * took it, then goes back in page history, then finishes the activity. Five logo taps start a
 * chunked log upload guarded by one busy flag, and configuration changes resize the card container
 * using dimension resources chosen by orientation.
 */
package com.lanrato.riversdk.global.webview.view

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.DisPlayUtil
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.ViewSizeUtils
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.chunks.ChunkTask
import com.lanrato.riversdk.core.view.ClickEffectedImageView
import com.lanrato.riversdk.core.view.DotLoadingView
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.core.webveiew.view.IContentView
import com.lanrato.riversdk.global.webview.GlobalWebViewClient
import com.lanrato.riversdk.logupload.ChunkTaskManager
import com.lanrato.riversdk.background.ActivityBackgroundUtils
import com.lanrato.riversdk.util.TimeUtils
import com.lanrato.riversdk.chunkcallback.ChunkTaskListener

internal open class GlobalWebContentView(activity: Activity, dataBundle: DataBundle):
    IContentView(activity, dataBundle) {
    /**
     * Counts logo taps toward the upload trigger and resets to 0 when it reaches 5, so taps 5, 10
     * and 15 each start an upload attempt.
     */
    private var logoClickCount = 0
    private val TAG = "GlobalWebContentView"
    /**
     * These views are nullable because they are looked up by resource name; a layout without a
     * given id leaves the field null, and the safe calls below skip it.
     */
    private val toolBar: RelativeLayout?
    private val ivBack: ImageView?
    private val ivClose: ImageView?
    private val ivLogo: ImageView?
    private val flContentView: FrameLayout?
    private val progressBar: ProgressBar?
    private var dotLoadingView: DotLoadingView? = null
    private var ivInnerClose: ClickEffectedImageView? = null

    init {
        tag = TAG
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT).apply {
            gravity = Gravity.CENTER
        }
        setBackgroundColor(Color.parseColor("#80000000"))
        // Inflates into this view itself, so the findViewById lookups below search the inflated
        // children.
        inflate(mActivity, ResourceUtils.getLayoutId(mActivity, "g1_sdk_webview_content_layout"), this)

        toolBar = findViewById(ResourceUtils.getResourceId(context, "rl_container"))
        ivBack = findViewById(ResourceUtils.getResourceId(context, "iv_back"))
        ivClose = findViewById(ResourceUtils.getResourceId(context, "iv_close"))
        ivLogo = findViewById(ResourceUtils.getResourceId(context, "iv_sdk_icon"))
        ivLogo?.setImageResource(
            ResourceUtils.getDrawableId(
                getActivity(),
                "g1_sdk_icon"
            )
        )
        ivBack?.setOnClickListener(this)
        ivClose?.setOnClickListener(this)
        ivLogo?.setOnClickListener(this)
        // 长按 logo 开启日志
        ivLogo?.setOnLongClickListener {
            LogHelper.saveLogMode(mActivity, 1)
            LogHelper.d(TAG, "\u6210\u529f\u5f00\u542flog\uff01")
            true
        }

        // 控制 logo 可见性
        if (SDKInformation.getInstance().getRiverSDKSettings(activity).showSDKLogo != "1") {
            ivLogo?.visibility = View.INVISIBLE
        }
        toolBar?.tag = "NavigationContainer"
        if (options.isHideToolbar){
            toolBar?.visibility = View.GONE
        }
        // When back-to-finish is off, the back and close buttons are hidden together.
        if (!options.isBackToFinish()){
            ivBack?.visibility = View.GONE
            ivClose?.visibility = View.GONE
        }

        flContentView = findViewById(ResourceUtils.getResourceId(context, "fl_content_view"))
        progressBar =
            findViewById(ResourceUtils.getResourceId(context, "pb_progress"))
        dotLoadingView =
            findViewById(ResourceUtils.getResourceId(context, "dot_loading_view"))
        // Must follow the lookups above, because initWebView hands progressBar and dotLoadingView
        // to the web view and adds children to flContentView through a non-null assertion.
        createSDKWebView()
        initWebView()
        // Hands the bundle to the JS bridge only after initJSData has already run inside
        // initWebView.
        sdkJSMethod.setExtraData(dataBundle)
    }

    /**
     * Busy flag for salvageLog, set before submit and cleared by onError, onFinished or onStop;
     * while a task is pending, further triggers only log and return.
     */
    private var uploadFlag = false
    private fun salvageLog() {

        if (uploadFlag) {
            Log.e(TAG, "please wait a moment!!")
            return
        }
        uploadFlag = true
        // On finish the listener enqueues the task from nextTask and releases the session; on
        // error or stop it only clears the flag and logs.
        ChunkTaskManager.submit(object: ChunkTaskListener {

            override fun onError(code: Int, task: ChunkTask, e: Exception) {
                uploadFlag = false
                Log.e(TAG, "salvageLog onError code=$code")
                Log.e(TAG, "salvageLog onError task=${task.describe()}")
                Log.e(TAG, "salvageLog onError Exception=$e")

            }

            override fun onFinished(task: ChunkTask) {
                Log.i(TAG, "salvageLog onFinished task=${task.describe()}")
                uploadFlag = false
                ChunkTaskManager.enqueue(task.nextTask())
                task.session.release()
            }

            override fun onProgress(completedSize: Long, totalSize: Long) {
                Log.i(TAG, "salvageLog onProgress completedSize=${completedSize} totalSize=${totalSize}")
            }

            override fun onReady(task: ChunkTask) {
                Log.i(TAG, "salvageLog onReady task=${task.describe()}")
            }

            override fun onStart(task: ChunkTask) {
                Log.i(TAG, "salvageLog onStart ttask=${task.describe()}")
            }

            override fun onStop(task: ChunkTask) {
                uploadFlag = false
                Log.i(TAG, "salvageLog onStop task=${task.describe()}")
            }
        })
    }

    /**
     * Null views are ignored; non-null ones are added on top of the web view, which sits at index
     * 0 in the content frame.
     */
    override fun addChild(contentView: View?) {
        contentView?.let {
            flContentView!!.addView(it)
        }
    }

    override fun createSDKWebView() {
        // A missing bundle or missing keys fall back to an empty tag and no cache when asking the
        // pool for a web view.
        val tag = dataBundle?.getStringData("WEBVIEW_TAG") ?: ""
        val withCache = dataBundle?.getBoolData("USE_WEBVIEW_CACHE") ?: false
        sdkWebView = WebViewPool.getInstance().obtain(mActivity, tag, withCache)
    }

    /**
     * Open so subclasses can change the setup; it runs from init during construction, so an
     * override runs before the subclass's own property initializers.
     */
    protected open fun initWebView() {
        sdkWebView.setProgressBar(progressBar)
        if (options.isShowDotLoadingView && dotLoadingView != null) {
            sdkWebView.setDotLoadingView(dotLoadingView)
        }
        // Transparent mode clears the background of both the web view and this overlay, replacing
        // the color set in init; otherwise ActivityBackgroundUtils styles the overlay.
        if (options.isTransparent) {
            sdkWebView.setBackgroundColor(Color.TRANSPARENT)
            this.setBackgroundColor(Color.TRANSPARENT)
        } else {
            ActivityBackgroundUtils.apply(mActivity, this)
        }

        if (!options.isHideCloseButton()){ //显示内部关闭按钮
            ivInnerClose = ClickEffectedImageView(context).apply {
                tag = "SdkInnerCloseButton"
                scaleType = ImageView.ScaleType.FIT_CENTER
                setImageResource(
                    ResourceUtils.getDrawableId(
                        context,
                        "r1_iv_sdk_popup_close"
                    )
                )
                setOnClickListener(this@GlobalWebContentView)
                setVisibility(View.VISIBLE)
            }
            // A value of -1 means use the default of 30 for the size and 20 for the margin,
            // converted by DisPlayUtil.toDp; any other value goes straight into the layout params
            // as pixels.
            val size = if (options.innerCloseButtonSize == -1)
                DisPlayUtil.toDp(context, 30) else options.innerCloseButtonSize
            val margin = if (options.innerCloseButtonMargin == -1)
                DisPlayUtil.toDp(context,20) else  options.innerCloseButtonMargin
            // END gravity with top and right margins pins the button to the top-right corner of
            // the frame.
            flContentView!!.addView(ivInnerClose, FrameLayout.LayoutParams(size, size).apply {
                gravity = Gravity.END
                topMargin = margin
                rightMargin = margin
            })
        }
        sdkWebView.setWebviewScroolCallback(this)
        initJSData()
        // Index 0 puts the web view beneath the inner close button added above, so the button
        // stays on top of the page.
        flContentView!!.addView(sdkWebView,0)
        val sdkWebViewClient: SDKWebViewClient = GlobalWebViewClient(mActivity)
        // The client is set on the web view first and then given a reference back to it.
        sdkWebView.setWebViewClient(sdkWebViewClient)
        sdkWebViewClient.setSDKWebView(sdkWebView)

    }

    override fun onBackPressed() {
        // A true flag in the callback means the web view handled the press itself, for example by
        // hiding a dialog, so nothing else happens.
        sdkWebView.canHideDialog { shouldReturn ->
            if (shouldReturn) {
                return@canHideDialog
            }
            val sdkWebView = this.sdkWebView
            if (sdkWebView != null && sdkWebView.canGoBack()) {
                sdkWebView.goBack()
            } else if (TimeUtils.isActivityAlive(activity) && options.isBackToFinish) {
                getActivity().finish()
            }
        }

    }

    override fun onClick(v: View) {
        // Every click is reported to the monitor before dispatch, including clicks on views that
        // no branch below matches.
        RiverDataMonitor.getInstance().trackViewClick(this@GlobalWebContentView,v)
        when (v) {
            ivBack -> {
                onBackPressed()
            }
            ivClose -> mActivity?.finish()
            ivLogo -> {
                // 连续点击 logo 5 次上传日志
                logoClickCount++
                if (logoClickCount == 5) {
                    salvageLog()
                    logoClickCount = 0
                }
            }
            // Both the toolbar close button and the inner close button finish the activity
            // directly, without going back through page history.
            ivInnerClose -> mActivity?.finish()
        }
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Prefers a container with the id ll_parent and falls back to the toolbar; if neither
        // exists, the method stops.
        var target = findViewById<View>(ResourceUtils.getResourceId(context, "ll_parent"))
        if (target == null) {
            target = toolBar
        }
        if (target == null || mActivity == null) {
            return
        }
        val params = target.layoutParams ?: return
        // Full-width views are left unchanged.
        if (params.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            return
        }
        // The portrait width and height are looked up by name in the host package on each
        // configuration change.
        var widthPx =
            resources.getDimensionPixelSize(resources.getIdentifier("g1_sw_296dp", "dimen", mActivity.packageName))
        var heightPx =
            resources.getDimensionPixelSize(resources.getIdentifier("g1_sw_304dp", "dimen", mActivity.packageName))
        // Landscape swaps in a different card width and height. The same max card width applies in
        // both orientations.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            widthPx =
                resources.getDimensionPixelSize(resources.getIdentifier("g1_sw_516dp", "dimen", mActivity.packageName))
            heightPx =
                resources.getDimensionPixelSize(resources.getIdentifier("g1_sw_261dp", "dimen", mActivity.packageName))
        }
        // The chosen width and height go to ViewSizeUtils together with the maximum width from
        // g1_webview_card_max_width, and ViewSizeUtils decides how that limit is applied.
        ViewSizeUtils.applyCardSize(
            target, widthPx, heightPx, resources.getDimensionPixelSize(
                resources.getIdentifier(
                    "g1_webview_card_max_width",
                    "dimen", mActivity.packageName
                )
            )
        )
    }
}
