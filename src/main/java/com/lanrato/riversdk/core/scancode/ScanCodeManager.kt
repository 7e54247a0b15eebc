/*
 * Runs a scan-code authorization flow through one lazily created AuthAction session. startScanCode
 * builds the session for the SCAN_CODE platform and then calls startScan, which registers a
 * listener and calls authorize. The host must forward onActivityResult so that the session
 * receives the scan result. On success, the token stored in the result bundle under TOKEN_KEY goes
 * to onScanTokenReceived. Cancel, error, failure and missing tokens are only logged. Subclasses
 * supply the behavior through the two empty open hooks, and onAuthorizationStatus is never called
 * from here.
 */
package com.lanrato.riversdk.core.scancode

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.auth.AuthAction
import com.lanrato.riversdk.r1.listener.AuthListener

/**
 * 扫码业务类
 */
open class ScanCodeManager {

    enum class AuthorizationStatus(var status: String) {
        CONFIRM("3"),// 确认授权
        REJECT("4") // 拒绝授权
    }

    companion object{
        const val TAG: String = "ScanCodeManager"

        // 作为标识，取出扫码token
        const val TOKEN_KEY :String = "SCAN_CODE_TOKEN"
    }

    /**
     * 扫码session
     */
    private var scanSession :AuthAction? = null


    /**
     * 开始扫码流程
     */
    public fun startScanCode(activity: Activity?) {
        activity?.let { it ->
            if(scanSession == null ){
                // The session is created once and reused by later calls. PlatformInfo.initialize
                // runs before setPlatform inside the apply block.
                scanSession = AuthAction().apply {
                    PlatformInfo.initialize()
                    this.setPlatform(PlatformInfo.Platform.SCAN_CODE)
                    this.init(it)
                }
            }
            // The type value 2 is passed unchanged to authorize.
            startScan(activity, PlatformInfo.Platform.SCAN_CODE, 2)
        }
    }

    /**
     * 获取结果
     */
    public fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        // Before startScanCode has created a session, the result is only logged.
        scanSession?.let {
            it.onActivityResult(activity,requestCode,resultCode,data)
        }
        LogHelper.i(TAG, "onActivityResult")
    }

    /**
     * 发起扫码
     */
    public fun startScan(activity: Activity, platform: PlatformInfo.Platform, type: Int) {
        // With no session, both setAuthListener and authorize are skipped silently, so this only works after
        // startScanCode.
        scanSession?.setAuthListener(object : AuthListener<Bundle> {
            override fun onCancel() {
                LogHelper.i(TAG, "startScanCode onCancel")
            }

            override fun onSuccess(result: Bundle?) {
                val token :String? = result?.getString(TOKEN_KEY)
                //校验token
                if (token == null || token.length == 0) {
                    LogHelper.e(TAG, "scan code token is empty")
                    return
                }
                onScanTokenReceived(activity, token)
            }

            override fun onError(errorCode: Int, msg: String?, params: Map<String, String>?) {
                LogHelper.e(TAG, "startScanCode onError code:" + errorCode + ",msg:" + msg + ",params:" + (params?.toString()?: ""))
            }

            override fun onFailure(code: Int, msg: String?) {
                LogHelper.e(TAG, "startScanCode onFailure, code:$code,msg:$msg")
            }
        })?.authorize(activity, type, null)
    }

    /**
     * 扫码完成后的处理，需子类实现
     */
    protected open fun onScanTokenReceived(activity: Activity, token: String) {}

    /**
     * 处理授权确认/拒绝状态，需子类实现
     * @param status 授权状态
     */
    protected open fun onAuthorizationStatus(activity: Activity, token: String, status: AuthorizationStatus) {

    }
}
