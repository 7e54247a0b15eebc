/*
 * Builds the SDK's endpoint URLs on demand. Each URL property pairs a fixed relative path with a
 * number and passes both to getURL on the ServerConfig singleton, returning whatever address that
 * call builds. Nothing is cached, so every read goes back to ServerConfig and reflects its state
 * at that moment. The paths fall into groups by number: login, bind and most account routes use 1,
 * store submit and callback routes use 5, HTML pages use 3, game message, button, init and popup
 * routes use 7, upload and report routes use 11, two routes use 12 and one uses 8. The site and
 * service id strings are not resolved here; only isVgmMode compares one of them with
 * ServerConfig's mode.
 */
package com.lanrato.riversdk.urls

import com.lanrato.riversdk.config.ServerConfig

// The first argument of getURL selects which server the path is resolved against.
object UrlPaths {
    //==================================================================================================================
    // Base
    //==================================================================================================================

    // Server IP address
    const val serverIpAddress = "203.0.113.10"

    //==================================================================================================================
    //   login
    //==================================================================================================================
    const val loginPath = "login/sdk_login"
    /**
     * loginUrl is a custom getter rather than a stored val, so it calls getURL on every access. If
     * ServerConfig changes between two reads, the two reads return different URLs. A caller that
     * reads it once keeps the address that was current at that time.
     */
    val loginUrl: String get() = ServerConfig.getInstance().getURL(1, loginPath)
    /**
     * dirLoginPath, like loginPath, is a public const, so other code can use the bare path
     * directly. Changing its value affects those uses as well as dirLoginUrl. A private path
     * constant, by contrast, is reachable only through its own URL property.
     */
    const val dirLoginPath = "login/dirLogin"
    val dirLoginUrl:String get() = ServerConfig.getInstance().getURL(1, dirLoginPath)

    private const val registerPath = "register/sdk_register"
    val registerUrl:String get() = ServerConfig.getInstance().getURL(1, registerPath)

    private const val googleLoginPath = "google/sdk_login"
    val googleLoginUrl: String get() = ServerConfig.getInstance().getURL(1, googleLoginPath)
    /**
     * The v2 login routes sit beside the unversioned ones as separate paths on the same selector,
     * so both stay reachable. Moving a caller between them means reading the other property, not
     * editing a path string.
     */
    private const val googleLoginV2Path = "google/sdk_login_v2"
    val googleLoginV2Url: String get() = ServerConfig.getInstance().getURL(1, googleLoginV2Path)
    private const val facebookLoginPath = "facebook/sdk_login"
    val facebookLoginUrl: String get() = ServerConfig.getInstance().getURL(1, facebookLoginPath)
    private const val facebookLoginV2Path = "facebook/sdk_login_v2"
    val facebookLoginV2Url:String get() = ServerConfig.getInstance().getURL(1, facebookLoginV2Path)
    private const val twitterLoginPath = "twitter/sdk_login"
    val twitterLoginUrl: String get() = ServerConfig.getInstance().getURL(1, twitterLoginPath)
    const val webTwitterLoginPath = "web_twitter/sdk_login"
    val webTwitterLoginUrl:String get() = ServerConfig.getInstance().getURL(1, webTwitterLoginPath)
    const val webFacebookLoginPath = "web_facebook/sdk_login"
    val webFacebookLoginUrl:String get() = ServerConfig.getInstance().getURL(1, webFacebookLoginPath)
    private const val huaweiLoginPath = "hw_login/sdk_login"
    val huaweiLoginUrl:String get() = ServerConfig.getInstance().getURL(1, huaweiLoginPath)
    private const val vkLoginPath = "vk/sdk_login"
    val vkLoginUrl:String get() = ServerConfig.getInstance().getURL(1, vkLoginPath)
    /**
     * The store routes from here come in submit and callback pairs, one pair per store, and each
     * passes 5 explicitly. A new store route added to this block still needs its own selector
     * argument, because nothing here applies a selector to a whole group.
     */
    private const val amazonSubmitPath = "amazon/submit"
    val amazonSubmitUrl:String get() = ServerConfig.getInstance().getURL(5, amazonSubmitPath)
    private const val amazonCallbackPath = "amazon/callback"
    val amazonCallbackUrl:String get() = ServerConfig.getInstance().getURL(5, amazonCallbackPath)
    private const val googlePlaySubmitPath = "google_play/submit"
    val googlePlaySubmitUrl:String get() = ServerConfig.getInstance().getURL(5, googlePlaySubmitPath)
    private const val googlePlayCallbackPath = "google_play/callback"
    val googlePlayCallbackUrl: String get() = ServerConfig.getInstance().getURL(5, googlePlayCallbackPath)
    private const val createCharacterPath = "create_character"
    /**
     * createCharacterUrl sits among the store routes but passes 1, like the login routes. The
     * number in each getter decides the server, not where the getter sits in the list.
     */
    val createCharacterUrl: String get() = ServerConfig.getInstance().getURL(1, createCharacterPath)
    private const val samsungCallbackPath = "samsung/callback"
    val samsungCallbackUrl:String get() = ServerConfig.getInstance().getURL(5, samsungCallbackPath)
    private const val samsungSubmitPath = "samsung/submit"
    val samsungSubmitUrl:String get() = ServerConfig.getInstance().getURL(5, samsungSubmitPath)
    private const val hmsSubmitPath = "hms/submit"
    val hmsSubmitUrl: String get() = ServerConfig.getInstance().getURL(5, hmsSubmitPath)
    private const val hmsCallbackPath = "hms/callback"
    val hmsCallbackUrl: String get()= ServerConfig.getInstance().getURL(5, hmsCallbackPath)
    private const val oneStoreSubmitPath =  "one_store/submit"
    val oneStoreSubmitUrl: String get() = ServerConfig.getInstance().getURL(5, oneStoreSubmitPath)
    /**
     * The one_store callback path carries a v5 suffix while its submit partner does not, so the
     * two strings are not symmetric and each has to be kept exactly as written.
     */
    private const val oneStoreCallbackV5Path = "one_store/callback_v5"
    val oneStoreCallbackV5Url: String get() = ServerConfig.getInstance().getURL(5, oneStoreCallbackV5Path)
    private const val aptoideSubmitPath = "aptoide/submit"
    val aptoideSubmitUrl: String get() = ServerConfig.getInstance().getURL(5, aptoideSubmitPath)
    private const val aptoideCallbackPath = "aptoide/callback"
    val aptoideCallbackUrl: String get() = ServerConfig.getInstance().getURL(5, aptoideCallbackPath)
    /**
     * The Async and popup variants of the google_play routes are separate paths on selector 5,
     * next to the plain submit and callback. Each flow reads its own property.
     */
    private const val googlePlaySubmitAsyncPath = "google_play/submitAsync"
    val googlePlaySubmitAsyncUrl: String get() = ServerConfig.getInstance().getURL(5, googlePlaySubmitAsyncPath)
    private const val googlePlayCallbackAsyncPath = "google_play/callbackAsync"
    val googlePlayCallbackAsyncUrl: String get()= ServerConfig.getInstance().getURL(5, googlePlayCallbackAsyncPath)
    private const val dmmReciboCallbackPath = "dmm_recibo/callback"
    val dmmReciboCallbackUrl: String get()= ServerConfig.getInstance().getURL(5, dmmReciboCallbackPath)
    private const val dmmReciboSubmitPath = "dmm_recibo/submit"
    val dmmReciboSubmitUrl: String get()= ServerConfig.getInstance().getURL(5, dmmReciboSubmitPath)
    private const val ruStoreCallbackPath = "ru_store/callback"
    val ruStoreCallbackUrl: String get()= ServerConfig.getInstance().getURL(5, ruStoreCallbackPath)
    private const val ruStoreSubmitPath= "ru_store/submit"
    val ruStoreSubmitUrl: String get()= ServerConfig.getInstance().getURL(5, ruStoreSubmitPath)
    private const val googlePlaySubmitPopupPath = "google_play/submit_popup"
    val googlePlaySubmitPopupUrl: String get()= ServerConfig.getInstance().getURL(5, googlePlaySubmitPopupPath)

    /**
     * dmm_emulator_login comes after the store block but goes back to selector 1, matching the
     * other login routes.
     */
    private const val dmmEmulatorLoginPath = "dmm_emulator_login/emulator_login"
    val dmmEmulatorLoginUrl: String get()= ServerConfig.getInstance().getURL(1, dmmEmulatorLoginPath)

    private const val lineLoginPath = "line/sdk_login"
    val lineLoginUrl:String get() = ServerConfig.getInstance().getURL(1, lineLoginPath)
    private const val naverLoginPath = "naver/sdk_login"
    val naverLoginUrl: String get() = ServerConfig.getInstance().getURL(1, naverLoginPath)
    private const val pgsLoginPath = "pgs/sdk_login"
    val pgsLoginUrl: String get() = ServerConfig.getInstance().getURL(1, pgsLoginPath)
    private const val startupLoginCvPath = "startup_login_cv"
    val startupLoginCvUrl:String get() = ServerConfig.getInstance().getURL(1, startupLoginCvPath)
    private const val gameVerifyPath = "game_verify"
    private const val autoLoginV2Path = "auto_login_v2/sdk_login"
    val autoLoginV2Url:String get() = ServerConfig.getInstance().getURL(1, autoLoginV2Path)
    const val directLoginPath = "direct_login"
    /**
     * directLoginPath is public while most path strings near it are private. directLoginUrl and
     * autoLoginV2Url both resolve against selector 1.
     */
    val directLoginUrl:String get() = ServerConfig.getInstance().getURL(1, directLoginPath)

    //==================================================================================================================
    //   Site ids
    //==================================================================================================================
    const val siteIdSfg = "superfastgame"

    /**
     * The site id strings are bare constants: nothing in this object passes them to getURL or
     * compares them. Changing a value changes only what other readers of the constant see.
     */
    const val siteIdSgs = "supergamesky"

    const val siteIdOgv = "olgamevn"

    const val siteIdXg = "xxzglobal"

    const val siteIdMs = "morrocstudio"

    const val siteId37g = "37games"

    //==================================================================================================================
    //   Vgm
    //==================================================================================================================
    const val vgmId = "vgm"
    /**
     * isVgmMode is re-evaluated on each read. String.equals against the mode from ServerConfig is
     * case-sensitive and returns false for null. A mode of "VGM" or a null mode therefore both
     * give false; only the exact string vgm gives true.
     */
    val isVgmMode: Boolean get() = vgmId.equals(ServerConfig.getInstance().getMode())

    //==================================================================================================================
    //   G passport
    //==================================================================================================================
    const val gPassportId = "gpassport"

    //==================================================================================================================
    //   G support
    //==================================================================================================================
    const val gSupportId = "gsupport"

    //==================================================================================================================
    //  G abres
    //==================================================================================================================
    const val gAbresId = "gabres"

    //==================================================================================================================
    //   GFbApps
    //==================================================================================================================
    const val gFbAppsId = "gfbapps"

    //==================================================================================================================
    //  G store
    //==================================================================================================================
    const val gStoreId = "gstore"

    //==================================================================================================================
    //  G events api
    //==================================================================================================================
    const val geventsApiId = "geventsapi"

    //==================================================================================================================
    //   G Collect Data
    //==================================================================================================================
    const val gCollectDataId = "gcollectdata"

    //==================================================================================================================
    //   G Collect
    //==================================================================================================================
    const val gCollectId = "gcollect"

    //==================================================================================================================
    //   Metadata
    //==================================================================================================================
    const val metadataId = "metadata"

    //==================================================================================================================
    //   common ROLE
    //==================================================================================================================
    const val privacyPolicyPath = "center/servicePrivicy/privicy"
    /**
     * privacyPolicyUrl has no declared type, so it takes whatever type getURL returns, unlike most
     * neighbours that declare String. The same holds for servicePolicyUrl and for several later
     * properties such as storeSelectUrl and riverSdkExecuteUrl.
     */
    val privacyPolicyUrl get() = ServerConfig.getInstance().getURL(1, privacyPolicyPath)

    const val servicePolicyPath = "center/servicePrivicy/service"
    val servicePolicyUrl get() = ServerConfig.getInstance().getURL(1, servicePolicyPath)

    //==================================================================================================================
    //   BIND
    //==================================================================================================================
    private const val facebookBindPath = "facebook/sdk_bind"
    /**
     * Bind and unbind are separate routes for each provider, all on selector 1. Where a provider
     * has both, adding or renaming it means touching a path and a URL property for each direction.
     */
    val facebookBindUrl: String get() = ServerConfig.getInstance().getURL(1, facebookBindPath)
    private const val facebookUnbindPath = "facebook/sdk_unbind"
    val facebookUnbindUrl: String get() = ServerConfig.getInstance().getURL(1, facebookUnbindPath)
    private const val googleBindPath = "google/sdk_bind"
    val googleBindUrl:String get() = ServerConfig.getInstance().getURL(1, googleBindPath)
    private const val googleUnbindPath = "google/sdk_unbind"
    val googleUnbindUrl:String get() = ServerConfig.getInstance().getURL(1, googleUnbindPath)
    private const val twitterBindPath = "twitter/sdk_bind"
    val twitterBindUrl:String get() = ServerConfig.getInstance().getURL(1, twitterBindPath)
    /**
     * webTwitterBindPath and webFacebookBindPath are public, so their bare strings can be used
     * elsewhere without going through getURL.
     */
    const val webTwitterBindPath = "web_twitter/sdk_bind"
    val webTwitterBindUrl:String get() = ServerConfig.getInstance().getURL(1, webTwitterBindPath)
    private const val twitterUnbindPath = "twitter/sdk_unbind"
    val twitterUnbindUrl: String get() =ServerConfig.getInstance().getURL(1, twitterUnbindPath)
    private const val lineBindPath = "line/sdk_bind"
    val lineBindUrl:String get() = ServerConfig.getInstance().getURL(1, lineBindPath)
    private const val lineUnbindPath = "line/sdk_unbind"
    val lineUnbindUrl: String get() = ServerConfig.getInstance().getURL(1, lineUnbindPath)
    private const val naverBindPath = "naver/sdk_bind"
    val naverBindUrl: String get() = ServerConfig.getInstance().getURL(1, naverBindPath)
    private const val naverUnbindPath = "naver/sdk_unbind"
    val naverUnbindUrl: String get() = ServerConfig.getInstance().getURL(1, naverUnbindPath)
    const val webFacebookBindPath = "web_facebook/sdk_bind"
    val webFacebookBindUrl:String get() = ServerConfig.getInstance().getURL(1, webFacebookBindPath)
    private const val huaweiBindPath = "hw_login/sdk_bind"
    val huaweiBindUrl: String get() = ServerConfig.getInstance().getURL(1, huaweiBindPath)
    private const val huaweiUnbindPath = "hw_login/sdk_unbind"
    val huaweiUnbindUrl:String get() = ServerConfig.getInstance().getURL(1, huaweiUnbindPath)
    private const val vkBindPath = "vk/sdk_bind"
    val vkBindUrl:String get() = ServerConfig.getInstance().getURL(1, vkBindPath)
    private const val vkUnbindPath = "vk/sdk_unbind"
    val vkUnbindUrl: String get() = ServerConfig.getInstance().getURL(1, vkUnbindPath)
    private const val pgsBindPath = "pgs/sdk_bind"
    val pgsBindUrl: String  get() = ServerConfig.getInstance().getURL(1, pgsBindPath)

    //==================================================================================================================
    //  common ROLE
    //==================================================================================================================

    // add server
    const val addServerPath = "add_server"
    /**
     * addServerPath is public and resolves against selector 1, the same as the login routes.
     */
    val addServerUrl: String get() = ServerConfig.getInstance().getURL(1, addServerPath)

    // migrate code
    private const val migrateCodePath = "migrate_code"
    val migrateCodeUrl: String get() = ServerConfig.getInstance().getURL(1, migrateCodePath)

    private const val phoneLoginPath = "phone_login/sdk_login"
    val phoneLoginUrl: String get() = ServerConfig.getInstance().getURL(1, phoneLoginPath)

    private const val phoneLoginCheckPath = "sdk/phone_login/check"
    /**
     * phoneLoginCheck differs from phoneLogin in two ways: it passes selector 12, and its path
     * carries an extra sdk/ prefix. The check and the login are therefore resolved through
     * different selectors even though their names match.
     */
    val phoneLoginCheckUrl: String get() = ServerConfig.getInstance().getURL(12, phoneLoginCheckPath)

    private const val qrCodeMarkPath = "qr_code_login/qr_code_mark"
    val qrCodeMarkUrl: String get() = ServerConfig.getInstance().getURL(1, qrCodeMarkPath)
    private const val qrCodeConfirmPath = "qr_code_login/qr_code_confirm"
    val qrCodeConfirmUrl:String get() = ServerConfig.getInstance().getURL(1, qrCodeConfirmPath)
    private const val emailLoginPath = "email_login/sdk_login"
    val emailLoginUrl: String get() = ServerConfig.getInstance().getURL(1, emailLoginPath)

    // send email code
    private const val sendEmailCodePath = "login/send_email_code"
    val sendEmailCodeUrl: String get() = ServerConfig.getInstance().getURL(1, sendEmailCodePath)

    /**
     * emailSendPath is a public var rather than a const, so any code can reassign it at runtime.
     * emailSendUrl reads the field on every access, so the next read after an assignment uses the
     * new path, while URL strings already obtained keep the old one.
     */
    var emailSendPath: String = "email_login/send_ebl"
    val emailSendUrl: String
        get() = ServerConfig.getInstance().getURL(1, emailSendPath)

    // phone login send ebl
    private const val sendPhoneCodePath = "phone_login/send_ebl"
    val phoneSendUrl: String get() = ServerConfig.getInstance().getURL(1, sendPhoneCodePath)

    // game message
    private const val openTimesPath = "game_message/open_times"
    /**
     * The game_message, gameButton, river_sdk, sdkInit, sdk_popup and webview_op routes from here
     * on all pass selector 7.
     */
    val openTimesUrl: String get() = ServerConfig.getInstance().getURL(7, openTimesPath)

    // game message
    private const val collectTokenPath = "game_message/collect_token"
    val collectTokenUrl: String get() = ServerConfig.getInstance().getURL(7, collectTokenPath)

    // gameButton
    private const val gameButtonClickCallbackPath = "gameButton/clickCallback"
    val gameButtonClickCallbackUrl: String get() = ServerConfig.getInstance().getURL(7, gameButtonClickCallbackPath)
    private const val gameButtonListPath = "gameButton/buttonList"
    val gameButtonListUrl: String get() = ServerConfig.getInstance().getURL(7, gameButtonListPath)

    // riverSdk
    private const val riverSdkExecutePath = "river_sdk/execute"
    val riverSdkExecuteUrl get() = ServerConfig.getInstance().getURL(7, riverSdkExecutePath)

    // sdkInit
    private const val checkTcaPath = "sdkInit/checkTca"
    val checkTcaUrl: String get() = ServerConfig.getInstance().getURL(7, checkTcaPath)

    // sdkInit
    val sdkInitUrl: String get() = ServerConfig.getInstance().getURL(7, "sdkInit")

    // sdkInit
    private const val checkTcaV2Path = "sdkInit/checkTcaV2"
    /**
     * checkTcaV2Url sits beside checkTcaUrl on the same selector. The sdkInit properties around it
     * that use inline literals, such as sdkInitUrl, reserveDomainUrl and enterServerUrl, have no
     * path constant, so their paths can only be changed inside the getURL call itself.
     */
    val checkTcaV2Url: String get() = ServerConfig.getInstance().getURL(7, checkTcaV2Path)

    // sdkInit
    val reserveDomainUrl: String get() = ServerConfig.getInstance().getURL(7, "sdkInit/reserveDomain")

    // sdkInit
    val enterServerUrl: String get() = ServerConfig.getInstance().getURL(7, "sdkInit/enterServer")

    // sdkInit
    val enterServerV2Url: String get() = ServerConfig.getInstance().getURL(7, "sdkInit/enterServerV2")

    // sdk_popup
    private const val checkFloatPath = "sdk_popup/checkFloat"
    /**
     * The three sdk_popup properties share the sdk_popup/ prefix. popupClickCallbackUrl and
     * gameButtonClickCallbackUrl both end in clickCallback but sit under different prefixes, so
     * they are distinct routes.
     */
    val popupCheckFloatUrl get() = ServerConfig.getInstance().getURL(7, checkFloatPath)

    // sdk_popup
    private const val floatCallbackPath = "sdk_popup/floatCallback"
    val popupFloatCallbackUrl get() = ServerConfig.getInstance().getURL(7, floatCallbackPath)

    // sdk_popup
    private const val clickCallbackPath = "sdk_popup/clickCallback"
    val popupClickCallbackUrl get() = ServerConfig.getInstance().getURL(7, clickCallbackPath)

    // webview_op
    private const val webviewPullPath = "webview_op/pull"
    val webviewPullUrl: String get() = ServerConfig.getInstance().getURL(7, webviewPullPath)

    private const val installInfoPath = "install_info"
    /**
     * installInfoPath passes selector 1 even though it sits among the selector-7 and selector-3
     * groups.
     */
    val installInfoUrl: String get() = ServerConfig.getInstance().getURL(1, installInfoPath)

    const val sdkStartupPath = "sdk/startup"
    /**
     * sdkStartupPath is public and is one of the two paths passed selector 12, together with
     * phoneLoginCheckPath. Its sdk/ prefix is part of the path string handed to getURL.
     */
    val sdkStartupUrl: String get() = ServerConfig.getInstance().getURL(12, sdkStartupPath)

    private const val privacyVnPath = "privicy/vn.html"
    /**
     * Every selector-3 path names an HTML file. The two here sit under privicy/ and service/ with
     * a vn.html file name; the rest are under platform/.
     */
    val privacyVnUrl: String get() = ServerConfig.getInstance().getURL(3, privacyVnPath)
    private const val serviceVnPath = "service/vn.html"
    val serviceVnUrl: String get() = ServerConfig.getInstance().getURL(3, serviceVnPath)

    /**
     * Hash fragments such as #/mylist are part of the path string itself. This object does no
     * separate fragment handling, so the fragment ends up in the URL only as getURL joins it to
     * the server part.
     */
    private const val supportListPath = "platform/support.html#/mylist"
    val supportListUrl: String get() = ServerConfig.getInstance().getURL(3, supportListPath)

    private const val passportHomePath = "platform/passport.html#/home"
    val passportHomeUrl get() = ServerConfig.getInstance().getURL(3, passportHomePath)

    private const val termsPath = "platform/terms.html#/"
    val termsUrl: String get() = ServerConfig.getInstance().getURL(3, termsPath)

    private const val storeSelectPath = "platform/store.html#/select"
    val storeSelectUrl get() = ServerConfig.getInstance().getURL(3, storeSelectPath)

    private const val storePayPath = "platform/store.html#/pay"
    val storePayUrl get() = ServerConfig.getInstance().getURL(3, storePayPath)

    private const val registProfilePath = "platform/passport.html#/registProfile"
    val registProfileUrl: String get() = ServerConfig.getInstance().getURL(3, registProfilePath)

    private const val findPasswordPath = "platform/passport.html#/findPwd"
    val findPasswordUrl get() = ServerConfig.getInstance().getURL(3, findPasswordPath)

    private const val installServicePath = "platform/passport.html#/installService"
    val installServiceUrl get() = ServerConfig.getInstance().getURL(3, installServicePath)

    private const val isMobileOpen2Path = "isMobileOpen2"
    /**
     * isMobileOpen2 and get_mobile_open_info share selector 5 with the store routes, although they
     * are not submit and callback pairs.
     */
    val isMobileOpen2Url: String get() = ServerConfig.getInstance().getURL(5, isMobileOpen2Path)

    private const val mobileOpenInfoPath = "get_mobile_open_info"
    val mobileOpenInfoUrl: String get() = ServerConfig.getInstance().getURL(5, mobileOpenInfoPath)

    /**
     * completionUrlPath is the only path here that begins with a slash. Whether the result has one
     * or two slashes between host and path depends on how getURL joins them, so adding or removing
     * the leading slash can change the resulting URL.
     */
    const val completionUrlPath = "/center/user_info/completion_url"
    val completionUrl: String get() = ServerConfig.getInstance().getURL(1, completionUrlPath)

    private const val officialPassportPath = "platform/officialPassport.html#/"
    val officialPassportUrl get() = ServerConfig.getInstance().getURL(3, officialPassportPath)

    private const val tdUploadPath = "td/upload"
    /**
     * The upload and report routes use selector 11: td, offline, hardware and the two dm paths.
     */
    val tdUploadUrl: String get() = ServerConfig.getInstance().getURL(11, tdUploadPath)

    private const val dmaPath = "platform/dma.html"
    val dmaUrl: String get() = ServerConfig.getInstance().getURL(3, dmaPath)

    // offline upload
    private const val offlineUploadPath = "offline/upload"
    val offlineUploadUrl: String get() = ServerConfig.getInstance().getURL(11, offlineUploadPath)

    // hardware report
    private const val hardwareReportPath = "hardware/report"
    val hardwareReportUrl: String get() = ServerConfig.getInstance().getURL(11, hardwareReportPath)

    private const val pixelGifPath = "ps.gif"
    /**
     * ps.gif is the only path resolved through selector 8.
     */
    val pixelGifUrl get() = ServerConfig.getInstance().getURL(8, pixelGifPath)

    /**
     * dmFpPath and dmRsPath are public consts, so other code can reach the bare dm/ strings
     * without the server part that dmFpUrl and dmRsUrl add.
     */
    const val dmFpPath = "dm/fp"
    val dmFpUrl: String get() = ServerConfig.getInstance().getURL(11, dmFpPath)

    const val dmRsPath = "dm/rs"
    val dmRsUrl: String get() = ServerConfig.getInstance().getURL(11, dmRsPath)
}
