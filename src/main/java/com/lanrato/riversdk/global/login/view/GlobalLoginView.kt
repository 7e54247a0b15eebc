/*
 * A login screen that takes an account and password, lists saved accounts in a drop-down, shows a
 * row of third-party login buttons, and adds an email-code verification step when the server asks
 * for it. The init block binds the views and wires listeners, restores the last credentials,
 * builds the login buttons and then loads saved accounts on a worker thread. Taps reach onClick,
 * which hands the work to the presenter; login results come back through LoginCallback. When the
 * server replies -901203, LoginCallback calls showSecureVerify. That stores currentEmailKey and
 * reveals the code section, so later login taps and code requests send that key.
 */
package com.lanrato.riversdk.global.login.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import com.lanrato.riversdk.privacy.PrivacyManager
import com.lanrato.riversdk.loginflow.AccountLoginService
import com.lanrato.riversdk.base.callback.LoginErrorCallback
import com.lanrato.riversdk.callback.ResponseCallback
import com.lanrato.riversdk.util.StringUtils
import com.lanrato.riversdk.base.util.TaskExecutor
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.global.login.adapter.AccountListAdapter
import com.lanrato.riversdk.core.login.model.UserInfo
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.IView
import com.lanrato.riversdk.core.view.OnAbortFastClickListener
import com.lanrato.riversdk.login2.LoginPresenter
import com.lanrato.riversdk.loginview.LoginViewFactory
import com.lanrato.riversdk.loginview.ResendCountdown
import com.lanrato.riversdk.pgs.PgsManager
import com.lanrato.riversdk.phone.PhoneLoginConfig
import com.lanrato.riversdk.platform.LargeScreenChecker
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

/**
 * The view is its own click listener, the item-click listener of the saved-account popup list, and
 * the AccountCallback that receives delete and empty events from that list's adapter.
 */
class   GlobalLoginView(activity: Activity?, private val presenter: LoginPresenter) : IView(activity),
    AdapterView.OnItemClickListener, AccountListAdapter.AccountCallback{
    /**
     * The worker thread in initLocalData replaces this list as a whole; onItemClick and delete
     * then read it by index on the UI thread.
     */
    private var mAccountList: ArrayList<UserInfo> = arrayListOf()
    private val etAccount: EditText
    private val etPassword: EditText
    private val btnLogin: Button
    private val btnRegister: Button
    private val ivForgetPwd: ImageView
    private val ivMoreAccount: ImageView
    /**
     * Created lazily by the first showAccountList call and reused after that.
     */
    private var accountListView // 显示已保存账号的弹窗
            : PopupWindow? = null
    private var llLoginContainer: ViewGroup? = null
    private val llAuthrizedAppList: LinearLayout
    private var flAccount: ViewGroup? = null
    private var flPassword: ViewGroup? = null
    private var avatarIcon: ImageView? = null
    private var llSecureVerify: View? = null
    private var tvSecureTip: TextView? = null
    private var etEmailCode: EditText? = null
    private var btnGetEmailCode: Button? = null
    /**
     * Empty until a -901203 login failure supplies a key; both the code request and the email-code
     * login send it.
     */
    private var currentEmailKey: String = ""
    /**
     * Started only after a code is sent successfully, and stopped in onDestroy.
     */
    private val countDownHelper = ResendCountdown()
    // 处理登录的返回结果
    private val loginCallback = LoginCallback(
        activity = activity!!,
        presenter = presenter,
        secureLoginCallback = ::showSecureVerify,
    )

    // 获取邮箱验证码的回调
    private val sendCodeCallback = object : ResponseCallback<MutableMap<String, String>> {
        override fun onError(statusCode: Int, errorMsg: String) {
            ToastUtil.toastByData(mActivity, errorMsg)
        }

        override fun onFailure(statusCode: Int, errorMsg: String) {
            ToastUtil.toastByData(mActivity, errorMsg)
        }

        // The countdown starts only on success, so a failed send leaves the button free to try
        // again.
        override fun onSuccess(statusCode: Int, params: MutableMap<String, String>) {
            countDownHelper.start(activity, btnGetEmailCode)
            ToastUtil.toastByResName(mActivity, "g1_sdk_send_email_code_success_tip")
        }
    }

    /**
     * Built with a 1000 interval and this view, and set only on the login button; register,
     * forgot-password and the other controls use the view itself as listener. Too-fast taps are
     * only logged.
     */
    private val abortFastClickListener =
        object : OnAbortFastClickListener(1000, this) {
            override fun onClickTooFast(v: View) {
                LogHelper.d(TAG, "$v click too fast!")
            }
        }

    /**
     * Kotlin runs property initializers and init blocks in source order, so loginCallback and
     * abortFastClickListener already exist here; declaring them below this block would hand null
     * to the login buttons and listeners.
     */
    init {
        tag = TAG
        inflate(mActivity, ResourceUtils.getLayoutId(mActivity, "g1_sdk_login_view_layout"), this)
        llAuthrizedAppList = findViewById<LinearLayout>(
            ResourceUtils.getResourceId(
                context,
                "ll_authrized_app_list"
            )
        )
        avatarIcon = findViewById<ImageView>(ResourceUtils.getResourceId(context, "iv_avatar"))
        llLoginContainer = findViewById(
            ResourceUtils.getResourceId(
                context,
                "ll_login_container"
            )
        )
        flAccount = findViewById(ResourceUtils.getResourceId(context, "fl_account"))
        etAccount = findViewById(ResourceUtils.getResourceId(context, "et_account"))
        flPassword = findViewById(ResourceUtils.getResourceId(context, "fl_password"))
        etPassword = findViewById(ResourceUtils.getResourceId(context, "et_password"))
        setEditTextPwdInputType(etPassword)
        btnLogin = findViewById(ResourceUtils.getResourceId(context, "btn_login"))
        btnRegister = findViewById(ResourceUtils.getResourceId(context, "btn_register"))
        ivForgetPwd = findViewById(ResourceUtils.getResourceId(context, "iv_forget_pwd"))
        ivMoreAccount = findViewById(ResourceUtils.getResourceId(context, "iv_more_account"))
        btnLogin.setOnClickListener(abortFastClickListener)
        btnRegister.setOnClickListener(this)
        ivForgetPwd.setOnClickListener(this)
        ivMoreAccount.setOnClickListener(this)
        // updateAccountList shows this icon only once more than one saved account is loaded.
        ivMoreAccount.setVisibility(View.GONE) //默认不显示
        setupSecureVerifySection()
        initView()
        // Runs last and returns at once; the account list fills in later on a worker thread.
        initLocalData()
    }

    override fun onClick(v: View) {
        //埋点
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        // Account and password are trimmed, then passed on without any empty check here.
        if (v == btnLogin) {
            val account: String = etAccount.getText().toString().trim()
            val password: String = etPassword.getText().toString().trim()
            // Once the verification section is visible, every login tap needs the email code and
            // goes through the email-key login instead of the plain one.
            if (isSecureVerifyShown()) {
                val emailCode = etEmailCode?.text?.toString()?.trim() ?: ""
                // A blank code shows a centred toast and stops; the presenter is not called.
                if (StringUtils.isEmpty(emailCode)) {
                    ToastUtil.toastByResName(activity, "g1_sdk_enter_verify_code_text", Gravity.CENTER)
                    return
                }
                presenter.loginWithAccountAndEmail(
                    activity,
                    account,
                    password,
                    currentEmailKey,
                    emailCode,
                    loginCallback
                )
            } else {
                presenter.loginWithAccount(activity, account, password, loginCallback)
            }
        } else if (v == btnGetEmailCode) {
            presenter.loginWithEmailKey(activity, currentEmailKey, sendCodeCallback)
        } else if (v == btnRegister) {
            presenter.showRegister()
        } else if (v == ivForgetPwd) {
            presenter.openFindPassword(activity)
        } else if (v == ivMoreAccount) {
            //显示下拉账号列表
            showAccountList()
        }
    }

    /**
     * These lifecycle hooks do nothing; only onDestroy has work to do.
     */
    override fun onCreate(activity: Activity) {
    }

    override fun onStart(activity: Activity) {
    }

    override fun onRestart(activity: Activity) {
    }

    override fun onResume(activity: Activity) {
    }


    override fun onPause(activity: Activity) {
    }

    override fun onStop(activity: Activity) {
    }

    override fun onDestroy(activity: Activity) {
        countDownHelper.stop()
    }

    /**
     * Back on the login view closes the screen: the game hears that the user cancelled.
     */
    override fun onBackPressed() {
        presenter.cancelLogin(mActivity)
    }

    /**
     * Dismissing the popup also fires its dismiss listener, which refreshes the more-account icon.
     * The position is taken to match the order of mAccountList, the same list given to the
     * adapter.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (accountListView != null) {
            accountListView!!.dismiss()
        }
        val userInfo: UserInfo = mAccountList.get(position)
        etAccount.setText(userInfo.username)
        etPassword.setText(userInfo.pwd)
    }

    /**
     * 删除账号列表中的某一条数据
     */
    override fun delete(userInfo: UserInfo) {
        // The account is removed from PrivacyManager storage only; mAccountList is not changed
        // here. If the deleted name is the one in the account field and the list is not empty, the
        // fields switch to the credentials of the list's first entry.
        PrivacyManager.deleteAccount(mActivity, userInfo.username)
        if (userInfo.username == etAccount.text.toString().trim() && mAccountList.size > 0) {
            val firstAccount: UserInfo = mAccountList.get(0)
            etAccount.setText(firstAccount.username)
            etPassword.setText(firstAccount.pwd)
        }
    }

    /**
     * The stored last account and password are cleared as well, so initView finds nothing to
     * restore the next time the view is built.
     */
    override fun empty() {
        etAccount.setText("")
        etPassword.setText("")
        ivMoreAccount.setVisibility(View.GONE)
        PrivacyManager.saveLastAccount(mActivity, "")
        PrivacyManager.saveLastPassword(mActivity, "")
        if (accountListView != null) {
            accountListView!!.dismiss()
        }
    }

    override fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Passes results on unchanged to AccountLoginService.
        AccountLoginService.onActivityResult(activity, requestCode, resultCode, data)
    }

    /**
     * 初始化一些视图显示
     */
    private fun initView() {
        //设置最后一次使用的账号/密码
        val lastAccount: String = PrivacyManager.getLastAccount(activity)
        val lastPwd: String = PrivacyManager.getLastPassword(activity)
        // Fields are filled only when both the stored account and the stored password are
        // non-empty; an account saved without a password is not shown.
        if (StringUtils.isNotEmpty(lastAccount) && StringUtils.isNotEmpty(lastPwd)) {
            etAccount.setText(lastAccount)
            etPassword.setText(lastPwd)
        }
        val context = getContext()
        addAuthorizedLoginBtn(context)
    }

    private fun addAuthorizedLoginBtn(context: Context) {
        //添加第三方授权登录按钮
        val loginTypeArray = LoginViewFactory.getThirdLoginTypeArray(context)
        // With no third-party types configured, the method returns early, so not even the
        // anonymous button is added.
        if (loginTypeArray == null || loginTypeArray.isEmpty()) {
            return
        }
        // Going through toSet removes duplicate type names before the list is edited.
        val loginTypeList = ArrayList(loginTypeArray.toSet())
        //添加匿名登录按钮
        if (!loginTypeList.contains("ANYNOMOUS_TYPE")) {
            loginTypeList.add(0, "ANYNOMOUS_TYPE");
        }
        //添加华为登录按钮
        if (context.getPackageName().lowercase(Locale.getDefault())
                .contains(".huawei") && !loginTypeList.contains("HUAWEI_TYPE")
        ) {
            loginTypeList.add("HUAWEI_TYPE");
        }
        //这里判断是否存在HPE体验，如果存在隐藏Twitter登录显示
        if (loginTypeList.contains("TWITTER_TYPE") && PgsManager.hasHpeExperience(
                mActivity
            )
        ) {
            loginTypeList.remove("TWITTER_TYPE")
        }
        //排序调整为按钮的显示顺序
        loginTypeList.sort()
        //再次更新，确保Anymnous_Type为第一
        loginTypeList.remove("ANYNOMOUS_TYPE")
        // Removing and re-inserting the anonymous entry puts it first whatever the sort did.
        loginTypeList.add(0, "ANYNOMOUS_TYPE")

        //不支持手机登录时移除手机登录按钮
        if (loginTypeList.contains("PHONE_TYPE") && !PhoneLoginConfig.isSupported()) {
            loginTypeList.remove("PHONE_TYPE")
        }
        for (type in loginTypeList) {
            LogHelper.d(TAG, "login type=$type")
            val loginType = UserType.toUserType(type)
            // A null button from the factory skips that type. Every added button gets weight 1, so
            // the buttons split the row width evenly.
            val button =
                LoginViewFactory.createLoginButton(loginType, getActivity(), presenter, loginCallback)
                    ?: continue
            //添加图标到列表
            val param = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            param.gravity = Gravity.CENTER
            param.weight = 1.0f
            llAuthrizedAppList.addView(button, param)
        }
    }

    /**
     * 初始化数据
     */
    private fun initLocalData() {
        val executor = TaskExecutor.getInstance()
        executor.execute(Runnable {
            // This assignment happens on the executor's thread; updateAccountList then posts the
            // icon change to the UI thread. A popup opened before this finishes holds the earlier,
            // empty list.
            mAccountList = ArrayList<UserInfo>(PrivacyManager.getAccounts(mActivity))
            updateAccountList()
        })
    }

    /**
     * 显示本地已保存账号列表
     */
    private fun showAccountList() {
        if (accountListView == null) {
            initPopWindow()
        }
        accountListView!!.showAsDropDown(etAccount, 0, 0)
    }

    /**
     * 初始化弹窗
     */
    private fun initPopWindow() {
        // The popup is as wide as the account field's parent, 300 pixels tall, and focusable.
        accountListView = PopupWindow(
            etAccount, (etAccount.getParent() as View).width, 300, true
        )
        // Refreshing on dismiss makes the icon follow the list size after entries are deleted or
        // emptied in the popup.
        accountListView!!.setOnDismissListener {
            updateAccountList()
        }
        val view = LayoutInflater.from(mActivity).inflate(
            ResourceUtils.getLayoutId(mActivity, "g1_sdk_login_pop_account_list"),
            null
        )
        val lvAccountList = view.findViewById<ListView>(
            ResourceUtils.getResourceId(mActivity, "lvAccountList")
        )
        // The adapter receives this list instance and this view, which gets its delete and empty
        // events.
        val accountListAdapter = AccountListAdapter(
            mActivity,
            mAccountList, this
        )
        lvAccountList.setAdapter(accountListAdapter)
        lvAccountList.setOnItemClickListener(this)
        accountListView!!.setContentView(view)
        accountListView!!.setTouchable(true)
        // An empty drawable gives the popup a background, which the platform's PopupWindow relies
        // on to handle outside touches on older versions.
        accountListView!!.setBackgroundDrawable(BitmapDrawable())
    }

    /**
     * All these views are nullable. If an id is not found in the layout the value stays null, and
     * the safe calls elsewhere skip it.
     */
    private fun setupSecureVerifySection() {
        llSecureVerify = findViewById(ResourceUtils.getResourceId(context, "ll_secure_login_verify"))
        tvSecureTip = findViewById(ResourceUtils.getResourceId(context, "tv_secure_login_tip"))
        etEmailCode = findViewById(ResourceUtils.getResourceId(context, "et_email_code"))
        btnGetEmailCode = findViewById<Button>(
            ResourceUtils.getResourceId(
                context,
                "btn_get_email_code"
            )
        )
        btnGetEmailCode?.setOnClickListener(this)
    }

    /**
     * 更新UI上的账号列表显示
     */
    private fun updateAccountList() {
        val executor = TaskExecutor.getInstance()
        // The icon shows only with two or more saved accounts; zero or one hides it. It is posted
        // to the UI thread because the worker in initLocalData calls this method too.
        executor.runOnUiThread(Runnable { ivMoreAccount.setVisibility(if (mAccountList.size > 1) View.VISIBLE else View.GONE) })
    }

    /**
     * LoginCallback calls this on a -901203 failure. Showing the section also flips
     * isSecureVerifyShown, which switches onClick to the email-code login. Nothing in this class
     * hides the section again.
     */
    private fun showSecureVerify(email: String, emailKey: String) {
        currentEmailKey = emailKey
        tvSecureTip?.text = ResourceUtils.getString(mActivity, "g1_sdk_email_secure_login_tip", email)
        llSecureVerify?.visibility = View.VISIBLE
        avatarIcon?.visibility = View.GONE
        adjustLayoutSpacing()
        presenter.adjustAccountVerify()
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "email_security_verify", mapOf(
            "username" to etAccount.text.toString().trim(),
            "emailKey" to emailKey,
        ))
    }

    /**
     * A missing section reads as false, so login stays on the plain account path.
     */
    private fun isSecureVerifyShown(): Boolean = llSecureVerify?.visibility == View.VISIBLE

    private fun adjustLayoutSpacing() {
        // The container's top margin uses the larger landscape dimen or the portrait one; the
        // fields and buttons get only a smaller bottom margin.
        val containerSpacing = if (LargeScreenChecker.isLandscape(mActivity)) {
            SECURITY_CONTAINER_LANDSCAPE_SPACE
        } else {
            SECURITY_CONTAINER_PORTRAIT_SPACE
        }
        llLoginContainer?.let { updateMarginByDimen(it, containerSpacing) }
        sequenceOf(flAccount, flPassword, btnLogin, btnRegister).filterNotNull().forEach { view ->
            updateMarginByDimen(view, bottomDimenName = SECURITY_WIDGET_SPACE)
        }
    }

    private fun updateMarginByDimen(
        view: View,
        topDimenName: String? = null,
        bottomDimenName: String? = null,
    ) {
        // Views whose layout params are not MarginLayoutParams are left as they are. Setting the
        // params again makes the view lay out once more.
        val lp = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        topDimenName?.let { lp.topMargin = getDimenPixelSize(it) }
        bottomDimenName?.let { lp.bottomMargin = getDimenPixelSize(it) }
        view.layoutParams = lp
    }

    private fun getDimenPixelSize(dimenName: String): Int {
        // getDimension returns a float in pixels and toInt drops the fraction, so 34.7 becomes 34.
        return mActivity.resources.getDimension(ResourceUtils.getDimenId(mActivity, dimenName)).toInt()
    }

    /**
     * An open class whose optional arguments let other callers keep their screen open after
     * success and leave out the secure-verification step.
     */
    open class LoginCallback(
        private val activity: Activity,
        private val presenter: LoginPresenter,
        // 登录成功后是否将自身关闭
        private val closeActivityAfterLogin: Boolean = true,
        private val secureLoginCallback: ((String, String) -> Unit)? = null,
    ) : ResponseCallback<Map<String, String>> {
        override fun onError(statusCode: Int, errorMsg: String) {
            showError(statusCode, errorMsg)
        }

        override fun onFailure(statusCode: Int, errorMsg: String) {
            // 需要邮箱安全验证时解析邮箱信息并展示验证区域
            if (statusCode == -901203 && secureLoginCallback != null) {
                try {
                    val jsonData = JSONObject(errorMsg)
                    val emailKey = jsonData.optString("emailKey")
                    val email = jsonData.optString("email")
                    secureLoginCallback.invoke(email, emailKey)
                    return
                } catch (e: JSONException) {
                    LogHelper.e(TAG, "parse secure login data error", e)
                }
            }
            // Failure handling goes to AccountLoginService; the last lambda sends its message to
            // showError with the original status code.
            AccountLoginService.handleLoginFailure(activity, errorMsg, {}) { showError(statusCode, it) }
        }

        override fun onSuccess(statusCode: Int, params: Map<String, String>) {
            // The screen is closed before the success is passed to the game's login callback.
            if (closeActivityAfterLogin) {
                presenter.finishActivity(activity)
            }
            val sdkCallback = SDKCallbackInstance.getInstance().findCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
            AccountLoginService.handleLoginSuccess(params, sdkCallback)
        }

        private fun showError(statusCode: Int, errorMsg: String) {
            // An empty message shows no toast and does not notify the game. The game hears of it
            // only when its registered login callback also implements LoginErrorCallback.
            if (StringUtils.isNotEmpty(errorMsg)) {
                ToastUtil.toastByData(activity, errorMsg)
                val sdkCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
                if (sdkCallback is LoginErrorCallback) {
                    sdkCallback.onLoginError(activity, statusCode, errorMsg)
                }
            }
        }
    }

    companion object {
        const val TAG: String = "GlobalLoginView"
        /**
         * Names of dimen resources, looked up at run time through ResourceUtils.getDimenId.
         */
        const val SECURITY_CONTAINER_LANDSCAPE_SPACE = "g1_sw_34dp"
        const val SECURITY_CONTAINER_PORTRAIT_SPACE = "g1_sw_23dp"
        const val SECURITY_WIDGET_SPACE = "g1_sw_3dp"
        @JvmStatic
        fun newInstance(activity: Activity?, presenter: LoginPresenter): GlobalLoginView {
            val instance = GlobalLoginView(activity, presenter)
            // Sets the same tag the init block already set.
            instance.setTag(TAG)
            return instance
        }
    }

}
