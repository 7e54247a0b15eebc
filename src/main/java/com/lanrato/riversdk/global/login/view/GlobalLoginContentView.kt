/*
 * Root of the login screen: a full-screen translucent overlay holding a card whose content frame
 * hosts child IView panels. The login and register panels are created once through GlobalContext's
 * factory, kept in the frame and switched by tag. showView hides the current panel and moves the
 * shown one to the top of viewStack, and back presses walk that stack. Email and phone login open
 * separate dialogs instead. Lifecycle calls are forwarded only to the panel currently shown. The
 * card size is recomputed on configuration changes when the window metrics differ.
 */
package com.lanrato.riversdk.global.login.view

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.ViewSizeUtils
import com.lanrato.riversdk.common.utils.WindowMetricsCompat
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.AutoClickDetector
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.IView
import com.lanrato.riversdk.loginflow.AccountLoginService
import com.lanrato.riversdk.globalconfig.GlobalContext
import com.lanrato.riversdk.platform.LargeScreenChecker
import com.lanrato.riversdk.logincontract.LoginContentController
import com.lanrato.riversdk.login2.LoginPresenter
import java.util.Stack

class GlobalLoginContentView : IView, LoginContentController {
	private val rlContainer: RelativeLayout
	private val flContentView: FrameLayout
	/**
	 * One presenter, built with this controller, is shared by the factory-made panels and the
	 * platform login dialogs.
	 */
	private val presenter: LoginPresenter = LoginPresenter(this)
	/**
	 * Holds the history of shown panels, each at most once, with the current panel on top.
	 */
	private val viewStack: Stack<IView> = Stack()
	private var showingView: IView? = null
	private val viewFactory: ViewFactory = ViewFactory()
	private val autoClickDetector: AutoClickDetector

	/**
	 * The window metrics the card was last sized for, used to skip resizing when the window has
	 * not changed.
	 */
	private var lastWindowSize: WindowMetricsCompat.WindowMetrics? = null

	private var containerBg: View? = null

	//游戏icon
	private var ivSdkIcon: ImageView? = null

	//sdk logo
	private var ivSdkLogo: ImageView? = null

	@JvmOverloads
	constructor(activity: Activity, bundle: Bundle? = null) : super(activity, bundle) {
		autoClickDetector = AutoClickDetector(activity)
		tag = TAG
		val layoutParams = FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT
		)
		layoutParams.gravity = Gravity.CENTER
		setLayoutParams(layoutParams)
		// The ARGB alpha 0x80 makes the overlay half-transparent black behind the card.
		setBackgroundColor(Color.parseColor("#80000000"))
		View.inflate(
			context,
			ResourceUtils.getLayoutId(context, "g1_sdk_login_content_view_layout"),
			this
		)
		rlContainer = findViewById(ResourceUtils.getResourceId(context, "rl_container"))
		containerBg = findViewById(ResourceUtils.getResourceId(context, "view_bg"))
		ivSdkIcon = findViewById(ResourceUtils.getResourceId(context, "iv_sdk_icon"))
		ivSdkLogo = findViewById(ResourceUtils.getResourceId(context, "iv_sdk_logo"))
		// Every lookup needs the layout inflated above it, and modifySDKRes needs ivSdkIcon and
		// ivSdkLogo to be assigned.
		flContentView = findViewById(ResourceUtils.getResourceId(context, "fl_content_view"))
		modifySDKRes()
		val gameIconLogoVisible =
			SDKInformation.getInstance().getRiverSDKSettings(activity).showSDKLogo
		// Any value other than "1", null included, hides both images; INVISIBLE keeps the space
		// they take in the layout.
		if (gameIconLogoVisible != "1") {
			if (null != ivSdkIcon) {
				ivSdkIcon?.visibility = INVISIBLE
			}
			if (null != ivSdkLogo) {
				ivSdkLogo?.visibility = INVISIBLE
			}
		}
		addDefaultView()

		autoClickDetector.setTargetView(rlContainer)
		// Every touch on the overlay goes to the detector, which targets rlContainer. Its return
		// value decides whether the touch is consumed.
		setOnTouchListener { v, event -> autoClickDetector.onTouchEvent(event) }
		showLoginErrorDialogIfNeed()
		applyLargeScreenCardSize()
	}

	/**
	 * 添加子view
	 */
	private fun addChild(view: IView?) {
		view?.let {
			flContentView.addView(it)
		}
	}

	/**
	 * The view is added only when both the view and the layout params are non-null.
	 */
	fun addChild(view: IView?, layoutParams: FrameLayout.LayoutParams?) {
		view?.let {
			layoutParams?.let {
				flContentView.addView(view, layoutParams)
			}

		}
	}

	/**
	 * 添加默认的view
	 */
	private fun addDefaultView() {
		showLoginView()
	}

	/**
	 * 查找子View
	 */
	private fun findChild(tag: String): View? {
		return flContentView.findViewWithTag(tag)
	}

	private fun getDimenPx(name: String): Int {
		// getIdentifier returns 0 for an unknown name, and getDimensionPixelSize then throws
		// Resources.NotFoundException.
		val resId = resources.getIdentifier(name, "dimen", mActivity.packageName)
		return resources.getDimensionPixelSize(resId)
	}

	/**
	 * Portrait uses the g1_sw_296dp by g1_sw_304dp dimens and landscape uses g1_sw_516dp by
	 * g1_sw_261dp, each with its own max-width dimen. ViewSizeUtils then applies them to
	 * rlContainer.
	 */
	private fun applyLargeScreenCardSize() {
		val activity = mActivity ?: return
		val metrics = WindowMetricsCompat.getWindowMetrics(activity)
		if (!ViewSizeUtils.hasMetricsChanged(lastWindowSize, metrics)) {
			return
		}
		lastWindowSize = metrics
		var widthPx = getDimenPx("g1_sw_296dp")
		var heightPx = getDimenPx("g1_sw_304dp")
		var maxWidthName = "g1_login_card_max_width"
		val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
		if (isLandscape) {
			widthPx = getDimenPx("g1_sw_516dp")
			heightPx = getDimenPx("g1_sw_261dp")
			maxWidthName = "g1_login_card_max_width_land"
		}
		val maxWidthPx = getDimenPx(maxWidthName)
		ViewSizeUtils.applyCardSize(
			rlContainer,
			widthPx,
			heightPx,
			maxWidthPx
		)
	}

	companion object {
		const val LOGIN_FAIL_INFO = "LOGIN_FAIL_INFO"
		const val SECURITY_CONTAINER_TOP_SPACE = "g1_sw_2dp"
		const val SECURITY_CONTAINER_BOTTOM_SPACE = "g1_sw_10dp"
		const val TAG = "GlobalLoginContentView"
	}

	/**
	 * remove child view
	 */
	private fun removeChild(view: View?) {
		view?.let {
			flContentView.removeView(it)
		}

	}

	private fun showLoginErrorDialogIfNeed() {
		// A LOGIN_FAIL_INFO string in the bundle opens the failure dialog; both of its actions do
		// nothing.
		mBundle?.let {
			val loginFailInfo =
				if (it.containsKey(LOGIN_FAIL_INFO)) it.getString(LOGIN_FAIL_INFO) else null
			loginFailInfo?.let {
				AccountLoginService.showLoginFailDialog(mActivity, it, { }, { })
			}
		}

	}

	private fun peekViewFormStack(): IView? {
		return if (!viewStack.empty()) viewStack.peek() else null
	}

	private fun popViewFormStack(): IView? {
		return if (!viewStack.empty()) viewStack.pop() else null
	}

	private fun putView2Stack(view: IView) {
		// Removing before adding moves a shown view to the top, so the stack never holds
		// duplicates: showing login, register, then login leaves [register, login].
		if (viewStack.contains(view)) {
			viewStack.remove(view)
		}
		viewStack.add(view)
	}

	/**
	 * 展示某个view
	 */
	private fun showView(tag: String) {
		// Nothing changes if no child carries the tag or it is already showing. The found child
		// must be an IView, or the cast throws.
		findChild(tag)?.apply {
			if (this != showingView) {
				showingView?.visibility = GONE
				visibility = VISIBLE
				showingView = this as IView
				putView2Stack(showingView!!)
			}

		}
	}

	override fun adjustAccountVerifyLayout() {
		if (!LargeScreenChecker.isLargeScreen(context)) {
			return
		}
		// This only runs on large screens, and it sets the background's top and bottom margins
		// from named dimens. Reassigning layoutParams makes the change take effect.
		val bgLayoutParams = containerBg?.layoutParams as? RelativeLayout.LayoutParams
		bgLayoutParams?.run {
			topMargin =
				mActivity.getResources().getDimension(ResourceUtils.getDimenId(mActivity, SECURITY_CONTAINER_TOP_SPACE))
					.toInt()
		}
		bgLayoutParams?.run {
			bottomMargin =
				mActivity.getResources().getDimension(ResourceUtils.getDimenId(mActivity, SECURITY_CONTAINER_BOTTOM_SPACE))
					.toInt()
		}
		containerBg?.layoutParams = bgLayoutParams

	}

	override fun showLoginView() {
		// The panel is created only once; if the factory returns null, showView finds no child and
		// nothing changes.
		findChild("GlobalLoginView") ?: run {
			addChild(viewFactory.createLoginView("GlobalLoginView", mBundle))
		}
		//show
		showView("GlobalLoginView")
	}

	override fun showRegisterView() {
		findChild("GlobalRegisterView") ?: run {
			addChild(viewFactory.createLoginView("GlobalRegisterView", mBundle))
		}
		//show
		showView("GlobalRegisterView")
	}

	override fun showEmailLoginView() {
		// These dialogs are not pushed onto viewStack, so back presses never return to them.
		GlobalPlatformLoginDialog(mActivity, presenter, UserType.EMAIL_TYPE).show()
	}

	override fun showPhoneLoginView() {
		GlobalPlatformLoginDialog(mActivity, presenter, UserType.PHONE_TYPE).show()
	}

	override fun onResume(activity: Activity?) {
		showingView?.onResume(activity)
	}

	override fun onPause(activity: Activity?) {
		showingView?.onPause(activity)
	}

	override fun onStop(activity: Activity?) {
		showingView?.onStop(activity)
		// Stopping also reports the tap points the detector has collected.
		autoClickDetector.reportTapPoints()
	}

	override fun onStart(activity: Activity?) {
		showingView?.onStart(activity)
	}

	override fun onDestroy(activity: Activity?) {
		showingView?.onDestroy(activity)
	}

	override fun onCreate(activity: Activity?) {
		showingView?.onCreate(activity)
	}

	override fun onRestart(activity: Activity?) {
		showingView?.onRestart(activity)
	}

	override fun onBackPressed() {
		// With login then register shown, the stack is [login, register]. Back pops register and
		// re-shows login, leaving [login]. A second back empties the stack and goes to the showing
		// panel's onBackPressed. The activity is finished only when no panel is showing, because
		// onBackPressed returns Unit rather than null.
		popViewFormStack()
		peekViewFormStack()?.let {
			showView(it.tag.toString())
		} ?: run {
			showingView?.onBackPressed() ?: run {
				presenter.finishActivity(mActivity)
			}
		}
	}

	/**
	 * 当屏幕发生大小变化时的回调
	 *
	 * @param w    变化宽度
	 * @param h    变化长度
	 * @param oldw 旧的宽度
	 * @param oldh 旧的高度
	 */
	protected override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
		super.onSizeChanged(w, h, oldw, oldh)
	}

	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)
		// Rotating re-runs the sizing, which exits early when the window metrics are unchanged.
		applyLargeScreenCardSize()
	}

	override fun onActivityResult(
		activity: Activity?,
		requestCode: Int,
		resultCode: Int,
		data: Intent?
	) {
		showingView?.onActivityResult(activity, requestCode, resultCode, data)
	}

	override fun onClick(v: View?) {
		RiverDataMonitor.getInstance().trackViewClick(this, v)
	}

	/**
	 * 替换 logo 和 icon res
	 */
	private fun modifySDKRes() {
		if (null != ivSdkIcon) {
			ivSdkIcon?.setImageResource(ResourceUtils.getDrawableId(context, "g1_sdk_icon"))
		}
		if (null != ivSdkLogo) {
			ivSdkLogo?.setImageResource(ResourceUtils.getDrawableId(context, "g1_sdk_default_logo"))
		}
	}

	/**
	 * view factory used to create different view
	 */
	private inner class ViewFactory {
		/**
		 * Only the register panel receives the bundle, and any other tag yields null.
		 */
		fun createLoginView(tag: String, bundle: Bundle?): IView? {
			if (tag == "GlobalLoginView") {
				return GlobalContext.loginViewFactory()
					.createLoginView(mActivity, presenter)
			}
			if (tag == "GlobalRegisterView") {
				return GlobalContext.loginViewFactory()
					.createRegisterView(mActivity,bundle,presenter)
			}
			return null
		}


	}
}
