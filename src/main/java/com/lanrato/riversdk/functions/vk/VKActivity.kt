/*
 * Runs a VK SDK login inside a transparent activity and hands the outcome back as this activity's
 * result. launch starts it for result on the caller's activity. onCreate registers the login
 * launcher through VK.login and then starts it, and the result callback stores either the saved
 * access token under "vk_token" or the failure details under "vk_error" before finishing. Both
 * outcomes use RESULT_OK, so the caller must check which extra is present.
 */
package com.lanrato.riversdk.functions.vk

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher

import com.lanrato.riversdk.vk.VkConstants

import com.vk.api.sdk.VK
import com.vk.api.sdk.auth.VKAccessToken
import com.vk.api.sdk.auth.VKAuthenticationResult
import com.vk.api.sdk.auth.VKScope
import com.vk.api.sdk.exceptions.VKAuthException

import java.util.ArrayList

class VKActivity : ComponentActivity() {

    companion object {
        private val LOGIN_SCOPES = ArrayList<VKScope>().apply {
            add(VKScope.WALL)
            add(VKScope.PHOTOS)
        }

        /**
         * The result reaches the caller's onActivityResult under vkCode, which defaults to
         * VkConstants.REQUEST_CODE_WEB_VIEW.
         */
        fun launch(activity: Activity, vkCode: Int = VkConstants.REQUEST_CODE_WEB_VIEW) {
            val intent = Intent(activity, VKActivity::class.java)
            activity.startActivityForResult(intent, vkCode)
        }
    }

    private lateinit var authLauncher: ActivityResultLauncher<Collection<VKScope>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        // The launcher is registered on every onCreate, even after recreation, because it has to
        // exist before the activity starts. Login is launched only when there is no saved state,
        // so a recreated activity does not open a second login.
        initLoginConfig()
        if (savedInstanceState == null) {
            performLogin()
        }
    }

    override fun onResume() {
        super.onResume()
        window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
    }

    private fun initLoginConfig() {
        authLauncher = VK.login(this) { result: VKAuthenticationResult ->
            when (result) {
                is VKAuthenticationResult.Success -> onLoginSuccess(result.token)
                is VKAuthenticationResult.Failed -> onLoginFailed(result.exception)
            }
        }
    }

    private fun performLogin() {
        authLauncher.launch(LOGIN_SCOPES)
    }

    private fun onLoginSuccess(token: VKAccessToken) {
        val tokenMap = Bundle().apply {
            // The token writes its own fields into the bundle, so the caller can read it back from
            // the "vk_token" extra.
            token.save(this)
        }
        setResult(RESULT_OK, Intent().putExtra("vk_token", tokenMap))
        finish()
    }

    private fun onLoginFailed(exception: VKAuthException) {
        val error = Bundle().apply {
            // isCanceled separates a user cancel from an error. authError is passed as its
            // toString text and webViewError as the SDK's integer code.
            putBoolean("vk_isCancel", exception.isCanceled)
            putString("vk_authError", exception.authError.toString())
            putInt("vk_webViewError", exception.webViewError)
        }
        setResult(RESULT_OK, Intent().putExtra("vk_error", error))
        finish()
    }
}
