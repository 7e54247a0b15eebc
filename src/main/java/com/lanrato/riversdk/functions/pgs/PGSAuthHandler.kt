/*
 * Handles Play Games Services sign-in for the SDK's auth framework. initAuth initializes
 * PlayGamesSdk. login and loginWithType send type 2 to requestAuth, which calls
 * operateGamesSnapshot on the shared GamesLoginApi. refreshToken and refreshGameAuthToken ask the
 * same client for a refreshed game auth token. Each client callback is mapped onto the caller's
 * AuthListener. Cancel passes straight through. onError becomes failure code 140002 with a
 * localized message. onFailed keeps its code and falls back to a localized message when its text
 * is empty. A successful result forwards the Bundle. onActivityResult, release and init do
 * nothing.
 */
package com.lanrato.riversdk.functions.pgs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.auth.AuthHandler
import com.lanrato.riversdk.r1.listener.AuthListener
import com.lanrato.riversdk.util.StringUtils
import com.google.android.gms.games.PlayGamesSdk

/**
 * 인증
 */
class PGSAuthHandler : AuthHandler() {
    /**
     * A single client created with the handler serves sign-in and both refresh paths.
     */
    private var authClient = GamesLoginApi()

    override fun initAuth(context: Context, loginConfig: PlatformInfo.PlatformConfig?, listener: AuthListener<Int>?) {
        // Only the application context is passed to the SDK; the config and listener are ignored
        // here.
        PlayGamesSdk.initialize(context.applicationContext)
    }

    /**
     * Pgs 인증
     *
     * @param activity
     * @param loginConfig 설정
     * @param type 인증 유형
     * @param listener 인증 콜백
     */
    override fun login(activity: Activity, loginConfig: PlatformInfo.PlatformConfig, type: Int, listener: AuthListener<Bundle>) {
        // login always supplies an empty Bundle as the auxiliary data for loginWithType.
        loginWithType(activity, loginConfig, type, Bundle(), listener)
    }

    /**
     *
     * @param activity
     * @param loginConfig 설정
     * @param type 인증 유형
     * @param params  보조 데이터
     * @param listener 인증 콜백
     */
    override fun loginWithType(activity: Activity, loginConfig: PlatformInfo.PlatformConfig, type: Int, params: Bundle, listener: AuthListener<Bundle>) {
        LogHelper.d(TAG, "auth--type:$type,appId:${loginConfig.appId}")

        // Only type 2 starts a sign-in. Any other type just logs and returns, so the listener is
        // never called.
        when (type) {
            2 -> {
                val appId = loginConfig.appId
                requestAuth(activity,appId, params, listener)
            }
        }
    }

    //Pgs 재인증
    override fun refreshToken(activity: Activity, loginConfig: PlatformInfo.PlatformConfig, params: Bundle?, listener: AuthListener<Bundle>) {
        LogHelper.d(TAG, "refreshGameAuthToken appId:${loginConfig.appId}")
        // The config's appId is what gets passed to the client's refresh call.
        // refreshGameAuthToken below passes a caller-given webClientId in that position instead.
        val appId = loginConfig.appId
        authClient.refreshGameAuthToken(activity, appId, object: GamesLoginApi.AuthCallback<Bundle> {
            override fun onCancel() {
                listener.onCancel()
            }

            // The client's code, message and map are dropped here. The caller only sees the fixed
            // code from notifyAuthError.
            override fun onError(errorCode: Int, errorMsg: String, maps: Map<String, String>) {
                notifyAuthError(activity,listener)
            }

            override fun onFailed(errorCode: Int, errorMsg: String) {
                notifyAuthFailed(activity,errorCode,errorMsg,listener)
            }

            override fun onSuccess(resultMap: Bundle) {
                listener.onSuccess(resultMap?:Bundle())
            }

        })

    }

    //Pgs 재인증
    fun refreshGameAuthToken(activity: Activity, webClientId: String, listener: AuthListener<Bundle>) {
        LogHelper.d(TAG, "refreshGameAuthToken appId:${webClientId}")
        // Same callback mapping as refreshToken; only the source of the id differs.
        authClient.refreshGameAuthToken(activity, webClientId, object: GamesLoginApi.AuthCallback<Bundle> {
            override fun onCancel() {
                listener.onCancel()
            }

            override fun onError(errorCode: Int, errorMsg: String, maps: Map<String, String>) {
                notifyAuthError(activity,listener)
            }

            override fun onFailed(errorCode: Int, errorMsg: String) {
                notifyAuthFailed(activity,errorCode,errorMsg,listener)
            }

            override fun onSuccess(resultMap: Bundle) {
                listener.onSuccess(resultMap?:Bundle())
            }

        })

    }

    //처리 권한 부여 하기
    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
    }

    //리소스 해제
    override fun release(context: Context?) {
    }

    /**
     * 인증
     * @param activity
     * @param appId
     * @param params  보조 데이터
     * @param listener 인증 콜백
     */
    private fun requestAuth(activity: Activity, appId: String, params: Bundle, listener: AuthListener<Bundle>) {
        // The caller's params Bundle is handed to operateGamesSnapshot together with the appId.
        authClient.operateGamesSnapshot(activity, appId, params, object: GamesLoginApi.AuthCallback<Bundle> {
            override fun onCancel() {
                listener.onCancel()
            }

            override fun onError(errorCode: Int, errorMsg: String, maps: Map<String, String>) {
                notifyAuthError(activity,listener)
            }

            override fun onFailed(errorCode: Int, errorMsg: String) {
                notifyAuthFailed(activity,errorCode,errorMsg,listener)
            }

            override fun onSuccess(resultMap: Bundle) {
                listener.onSuccess(resultMap)
            }

        })
    }

    /**
     * 인증 오류 알림
     * @param activity
     * @param listener 인증 콜백
     */
    private fun notifyAuthError(activity: Activity, listener: AuthListener<Bundle>) {
        val defaultPgsAuthErrMsg = ResourceUtils.getString(activity, "r1_pgs_auth_error")
        // Every client error reaches the listener as code 140002 with the text of the
        // "r1_pgs_auth_error" string resource.
        listener.onFailure(140002, defaultPgsAuthErrMsg)
    }

    /**
     * 실패 알림
     * @param activity
     * @param errorCode 원인 실패
     * @param errorMsg 오류 정보
     * @param listener 인증 콜백
     */
    private fun notifyAuthFailed(activity: Activity, errorCode: Int, errorMsg: String, listener: AuthListener<Bundle>) {
        val defaultPgsAuthFailMsg = ResourceUtils.getString(activity, "r1_pgs_auth_fail")
        // Example: onFailed(5, "") reports code 5 with the "r1_pgs_auth_fail" text, while
        // onFailed(5, "timeout") reports code 5 with "timeout".
        val authErrMsg = if (StringUtils.isEmpty(errorMsg)) defaultPgsAuthFailMsg else errorMsg
        listener.onFailure(errorCode, authErrMsg)
    }

    /**
     * Returns the TAG constant, "PGSAuthHandler", as this handler's name.
     */
    override fun getName(): String {
        return TAG
    }

    override fun init(context: Context?) {
    }

    companion object {
        const val TAG = "PGSAuthHandler"
    }
}
