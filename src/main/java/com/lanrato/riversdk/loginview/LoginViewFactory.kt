/*
 * Decides which login options and login views to offer, using the login type lists from the SDK
 * settings. The settings helper supplies the area code list and the configured login type names.
 * Availability checks and the bind-code mapping read that list, and phone options also need
 * PhoneLoginConfig to report a configured phone SDK version. Two factories then turn a UserType
 * into a login button or an inline login view, and return null for types they do not handle.
 */
package com.lanrato.riversdk.loginview

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.global.login.view.BasePlatformLoginView
import com.lanrato.riversdk.global.login.view.GlobalEmailLoginView
import com.lanrato.riversdk.global.login.view.GlobalPhoneLoginView
import com.lanrato.riversdk.global.login.view.platform.BaseAuthorizedLoginButton
import com.lanrato.riversdk.global.login.view.platform.EmailAuthorizedLoginBtn
import com.lanrato.riversdk.global.login.view.platform.FbAuthorizedLoginBtn
import com.lanrato.riversdk.global.login.view.platform.GoogleAuthrizedLoginBtn
import com.lanrato.riversdk.global.login.view.platform.GuestAuthorizedLoginBtn
import com.lanrato.riversdk.global.login.view.platform.HuaweiAuthorizedLoginBtn
import com.lanrato.riversdk.global.login.view.platform.LineAuthorizedLoginBtn
import com.lanrato.riversdk.global.login.view.platform.NaverAuthorizedLoginBtn
import com.lanrato.riversdk.global.login.view.platform.PhoneAuthorizedLoginBtn
import com.lanrato.riversdk.global.login.view.platform.TWAuthorizedLoginBtn
import com.lanrato.riversdk.login2.LoginPresenter
import com.lanrato.riversdk.pgs.PgsManager
import com.lanrato.riversdk.phone.PhoneLoginConfig
import com.lanrato.riversdk.callback.ResponseCallback
import com.lanrato.riversdk.settings.SdkSettingsHelper

class LoginViewFactory {
	companion object {
		fun getPhoneAreaCodeArray(context: Context?): List<String>? {
			// Returns the area code list exactly as the settings hold it, so callers must handle
			// null.
			return SdkSettingsHelper.getSettings(context).phoneAreaCodeList
		}

		fun getThirdLoginTypeArray(context: Context): List<String>? {
			// The list holds UserType names. Every check below treats a null list as "nothing
			// configured".
			return SdkSettingsHelper.getSettings(context).thirdLoginList
		}

		fun isShowPhoneLogin(context: Context): Boolean {
			// Phone login needs both a configured phone SDK version and PHONE_TYPE in the settings
			// list. If either is missing, the result is false.
			return if (PhoneLoginConfig.isConfigPhoneSdkVersion()) {
				getThirdLoginTypeArray(context)?.contains(UserType.PHONE_TYPE.name) == true
			} else {
				false
			}
		}

		fun isShowEmailLogin(context: Context): Boolean {
			return getThirdLoginTypeArray(context)?.contains(UserType.EMAIL_TYPE.name) == true
		}

		fun createLoginButton(userType: UserType?, context: Context, presenter: LoginPresenter,
							  callback: ResponseCallback<Map<String, String>>): BaseAuthorizedLoginButton? {
			// A null userType, and any type not listed, such as VK_TYPE or MIGRATE_CODE, give
			// null, so callers must skip those entries.
			return when (userType) {
				UserType.FACEBOOK_TYPE -> FbAuthorizedLoginBtn(context, presenter, callback)
				UserType.GOOGLE_TYPE -> GoogleAuthrizedLoginBtn(context, presenter, callback)
				UserType.NAVER_TYPE -> NaverAuthorizedLoginBtn(context, presenter, callback)
				UserType.TWITTER_TYPE -> TWAuthorizedLoginBtn(context, presenter, callback)
				UserType.ANYNOMOUS_TYPE -> GuestAuthorizedLoginBtn(context, presenter, callback)
				UserType.LINE_TYPE -> LineAuthorizedLoginBtn(context, presenter, callback)
				UserType.HUAWEI_TYPE -> HuaweiAuthorizedLoginBtn(context, presenter, callback)
				UserType.EMAIL_TYPE -> EmailAuthorizedLoginBtn(context, presenter, callback)
				UserType.PHONE_TYPE -> PhoneAuthorizedLoginBtn(context, presenter, callback)
				else -> null
			}
		}

		/**
		 * Maps the configured login types to their bind platform codes
		 * **/
		fun getSupportBindType(context: Context): MutableList<String> {
			// Order follows the settings list and duplicates are kept. Names that toUserType does
			// not map to a listed type are dropped. A null list returns an empty list.
			val platformArray = mutableListOf<String>()
			val loginTypeArray = getThirdLoginTypeArray(context)
			loginTypeArray?.apply {
				forEach {
					when (UserType.toUserType(it)) {
						UserType.FACEBOOK_TYPE -> platformArray.add("fb")
						UserType.LINE_TYPE -> platformArray.add("ln")
						UserType.NAVER_TYPE -> platformArray.add("nv")
						UserType.HUAWEI_TYPE -> {
							platformArray.add("hw")
						}
						UserType.GOOGLE_TYPE -> {
							platformArray.add("gp")
						}
						UserType.TWITTER_TYPE -> {
							// Twitter is offered for binding only when PgsManager reports no HPE
							// experience for this context.
							if (!PgsManager.hasHpeExperience(context)) {
								platformArray.add("tw")
							}
						}
						UserType.VK_TYPE -> platformArray.add("vk")
						UserType.EMAIL_TYPE -> platformArray.add("em")
						// Phone binding follows the same SDK-version check as isShowPhoneLogin.
						// For example, a list mapping to Facebook and Phone gives ["fb"] when no
						// phone SDK version is configured.
						UserType.PHONE_TYPE -> if (PhoneLoginConfig.isConfigPhoneSdkVersion()) {
							platformArray.add("ph")
						}
						UserType.MIGRATE_CODE -> platformArray.add("mg")
						else -> {}
					}
				}
			}
			return platformArray
		}

		fun createPlatformLoginView(userType: UserType?, context: Activity, presenter: LoginPresenter): BasePlatformLoginView? {
			// Only email and phone have an inline login view here. Every other type gives null.
			return when (userType) {
				UserType.EMAIL_TYPE -> GlobalEmailLoginView(context, presenter)
				UserType.PHONE_TYPE -> GlobalPhoneLoginView(context, presenter)
				else -> null
			}
		}

		/**
		 * True when at least one configured name differs from userType's name. For example,
		 * [EMAIL_TYPE] with EMAIL_TYPE gives false, and [EMAIL_TYPE, GOOGLE_TYPE] gives true. A
		 * null list gives false.
		 */
		fun containSupportLoginType(context: Context, userType: UserType) = getThirdLoginTypeArray(context)?.filter {
			it != userType.name
		}?.isNotEmpty() == true
	}
}
