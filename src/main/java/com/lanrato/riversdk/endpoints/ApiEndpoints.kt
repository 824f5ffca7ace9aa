/*
 * Builds the request and page URLs the SDK calls by pairing each relative path constant with a
 * getter that passes the path and an integer to UrlManager.getInstance().getURL. Nothing is
 * cached, so every read asks UrlManager again and reflects its state at that moment, including the
 * mutable pathOverride. Most paths are private and reachable only through their getter. A few
 * paths and short code strings are public constants, so other code can compare against them or
 * build URLs itself. isVgmChannel is the one boolean property here and compares UrlManager's
 * current channel with vgmCode.
 */
package com.lanrato.riversdk.endpoints

import com.lanrato.riversdk.url.UrlManager

/**
 * Being an internal object, this is a single shared instance visible across the module, so
 * pathOverride is global state that every caller of emailSendEblUrl shares.
 */
internal object ApiEndpoints {

    // Email path used by emailSendEblUrl; can be replaced at runtime
    var pathOverride = "email_login/send_ebl"
    /**
     * Plain identifier strings with no URL built from them here. Being const, they can serve as
     * compile-time constants, for example as branches of a when on a channel value.
     */
    const val xxzGlobalCode = "xxzglobal"
    /**
     * Read by isVgmChannel, which compares it with UrlManager.getInstance().getChannel().
     */
    const val vgmCode = "vgm"

    // region SDK核心接口
    const val serviceAgreementPath = "center/servicePrivicy/service"
    const val privacyPolicyPath = "center/servicePrivicy/privicy"
    private const val sdkStartupPath = "sdk/startup"
    private const val addServerPath = "add_server"
    private const val sdkInitCheckTcaPath = "sdkInit/checkTca"
    private const val sdkInitCheckTcaV2Path = "sdkInit/checkTcaV2"
    /**
     * The path is written inline instead of as a named constant, so a text search for a path
     * constant will not find this endpoint. The same holds for the sdkInit getters near the end.
     */
    val reserveDomainUrl: String get() = UrlManager.getInstance().getURL(7, "sdkInit/reserveDomain")
    // endregion SDK核心接口

    // region 用户中心/账号管理
    const val completionUrlPath = "/center/user_info/completion_url"
    /**
     * These page paths carry a '#/' route. Everything after '#' is a URL fragment, which browsers
     * keep on the client and do not send in the request, so only the part before it reaches the
     * server.
     */
    private const val officialPassportPath = "platform/officialPassport.html#/"
    private const val passportFindPwdPath = "platform/passport.html#/findPwd"
    private const val passportHomePath = "platform/passport.html#/home"
    private const val supportMyListPath = "platform/support.html#/mylist"
    private const val storeSelectPath = "platform/store.html#/select"
    private const val storePayPath = "platform/store.html#/pay"
    private const val termsPath = "platform/terms.html#/"
    private const val passportRegisterProfilePath = "platform/passport.html#/registProfile"
    private const val passportInstallServicePath = "platform/passport.html#/installService"
    private const val dmaPath = "platform/dma.html"
    private const val privacyVnPath = "privicy/vn.html"
    private const val serviceVnPath = "service/vn.html"
    // endregion 用户中心/账号管理

    // region 第三方登录/账号管理
    private const val registerPath = "register/sdk_register"
    private const val loginPath = "login/sdk_login"
    /**
     * Pattern used by every Url getter below: a custom get() with no backing field. Each access
     * runs getURL anew, and changing the integer argument changes what UrlManager resolves the
     * path against.
     */
    val loginUrl: String get() = UrlManager.getInstance().getURL(1, loginPath)
    private const val emailLoginPath = "email_login/sdk_login"
    /**
     * Public, unlike most login paths, so the bare path can be referenced outside this object as
     * well as through dirLoginUrl.
     */
    const val dirLoginPath = "login/dirLogin"
    val dirLoginUrl: String get() = UrlManager.getInstance().getURL(1, dirLoginPath)
    private const val directLoginPath = "direct_login"
    /**
     * Its getter, migrateCodeUrl, is declared further down in the game section.
     */
    private const val migrateCodePath = "migrate_code"
    private const val facebookLoginPath = "facebook/sdk_login"
    val facebookLoginUrl: String get() = UrlManager.getInstance().getURL(1, facebookLoginPath)
    private const val facebookLoginV2Path = "facebook/sdk_login_v2"
    val facebookLoginV2Url: String get() = UrlManager.getInstance().getURL(1, facebookLoginV2Path)
    private const val twitterLoginPath = "twitter/sdk_login"
    val twitterLoginUrl: String get() = UrlManager.getInstance().getURL(1, twitterLoginPath)
    private const val googleLoginPath = "google/sdk_login"
    val googleLoginUrl: String get() = UrlManager.getInstance().getURL(1, googleLoginPath)
    private const val googleLoginV2Path = "google/sdk_login_v2"
    val googleLoginV2Url: String get() = UrlManager.getInstance().getURL(1, googleLoginV2Path)

    private const val hwLoginPath = "hw_login/sdk_login"
    val hwLoginUrl: String get() = UrlManager.getInstance().getURL(1, hwLoginPath)
    private const val vkLoginPath = "vk/sdk_login"
    val vkLoginUrl: String get() = UrlManager.getInstance().getURL(1, vkLoginPath)

    private const val pgsLoginPath = "pgs/sdk_login"
    val pgsLoginUrl: String get() = UrlManager.getInstance().getURL(1, pgsLoginPath)
    private const val lineLoginPath = "line/sdk_login"
    val lineLoginUrl: String get() = UrlManager.getInstance().getURL(1, lineLoginPath)
    private const val naverLoginPath = "naver/sdk_login"
    val naverLoginUrl: String get() = UrlManager.getInstance().getURL(1, naverLoginPath)

    private const val autoLoginV2Path = "auto_login_v2/sdk_login"
    private const val dmmEmulatorLoginPath = "dmm_emulator_login/emulator_login"

    private const val qrCodeMarkPath = "qr_code_login/qr_code_mark"
    private const val qrCodeConfirmPath = "qr_code_login/qr_code_confirm"
    /**
     * Phone and email verification sends share this shape. The phone path is fixed, while the
     * email one comes from pathOverride.
     */
    private const val phoneSendEblPath = "phone_login/send_ebl"
    val phoneSendEblUrl: String get() = UrlManager.getInstance().getURL(1, phoneSendEblPath)
    /**
     * Because pathOverride is read at call time, assigning it before this getter is read is enough
     * to redirect the next request. No restart is needed.
     */
    val emailSendEblUrl: String get() = UrlManager.getInstance().getURL(1, pathOverride)
    private const val phoneLoginPath = "phone_login/sdk_login"
    private const val phoneLoginCheckPath = "sdk/phone_login/check"
    private const val startupLoginCvPath = "startup_login_cv"

    private const val psGifPath = "ps.gif"
    /**
     * Declared nullable, so callers must handle null before use. Getters declared as plain String
     * make no such demand on their callers.
     */
    val psGifUrl: String? get() = UrlManager.getInstance().getURL(8, psGifPath)

    private const val isMobileOpen2Path = "isMobileOpen2"
    /**
     * This getter and mobileOpenInfoUrl pass 5 to getURL, the same number the payment submit and
     * callback getters use.
     */
    val isMobileOpen2Url: String get() = UrlManager.getInstance().getURL(5, isMobileOpen2Path)
    private const val mobileOpenInfoPath = "get_mobile_open_info"
    val mobileOpenInfoUrl: String get() = UrlManager.getInstance().getURL(5, mobileOpenInfoPath)
    private const val riverSdkExecutePath = "river_sdk/execute"
    /**
     * Nullable like psGifUrl. It passes 7, as the sdkInit and gameButton getters do.
     */
    val riverSdkExecuteUrl: String? get() = UrlManager.getInstance().getURL(7, riverSdkExecutePath)
    // endregion 第三方登录/账号管理

    // region 第三方绑定/解绑
    private const val twitterBindPath = "twitter/sdk_bind"
    /**
     * Bind and unbind getters come in pairs per provider, both passing 1 like the login getters.
     * pgs has only a bind getter here.
     */
    val twitterBindUrl: String get() = UrlManager.getInstance().getURL(1, twitterBindPath)
    private const val twitterUnbindPath = "twitter/sdk_unbind"
    val twitterUnbindUrl: String get() = UrlManager.getInstance().getURL(1, twitterUnbindPath)

    private const val googleBindPath = "google/sdk_bind"
    val googleBindUrl: String get() = UrlManager.getInstance().getURL(1, googleBindPath)
    private const val googleUnbindPath = "google/sdk_unbind"
    val googleUnbindUrl: String get() = UrlManager.getInstance().getURL(1, googleUnbindPath)

    private const val facebookBindPath = "facebook/sdk_bind"
    val facebookBindUrl: String get() = UrlManager.getInstance().getURL(1, facebookBindPath)
    private const val facebookUnbindPath = "facebook/sdk_unbind"
    val facebookUnbindUrl: String get() = UrlManager.getInstance().getURL(1, facebookUnbindPath)

    private const val hwBindPath = "hw_login/sdk_bind"
    val hwBindUrl: String get() = UrlManager.getInstance().getURL(1, hwBindPath)
    private const val hwUnbindPath = "hw_login/sdk_unbind"
    val hwUnbindUrl: String get() = UrlManager.getInstance().getURL(1, hwUnbindPath)

    private const val vkBindPath = "vk/sdk_bind"
    val vkBindUrl: String get() = UrlManager.getInstance().getURL(1, vkBindPath)
    private const val vkUnbindPath = "vk/sdk_unbind"
    val vkUnbindUrl: String get() = UrlManager.getInstance().getURL(1, vkUnbindPath)

    private const val pgsBindPath = "pgs/sdk_bind"
    val pgsBindUrl: String get() = UrlManager.getInstance().getURL(1, pgsBindPath)
    private const val lineBindPath = "line/sdk_bind"
    val lineBindUrl: String get() = UrlManager.getInstance().getURL(1, lineBindPath)
    private const val lineUnbindPath = "line/sdk_unbind"
    val lineUnbindUrl: String get() = UrlManager.getInstance().getURL(1, lineUnbindPath)
    private const val naverBindPath = "naver/sdk_bind"
    val naverBindUrl: String get() = UrlManager.getInstance().getURL(1, naverBindPath)
    private const val naverUnbindPath = "naver/sdk_unbind"
    val naverUnbindUrl: String get() = UrlManager.getInstance().getURL(1, naverUnbindPath)

    private const val installInfoPath = "install_info"
    /**
     * Passes 1, like the bind getters. offlineUploadUrl just below passes 11, shared with the dm,
     * hardware and td upload getters.
     */
    val installInfoUrl: String get() = UrlManager.getInstance().getURL(1, installInfoPath)
    private const val offlineUploadPath = "offline/upload"
    val offlineUploadUrl: String get() = UrlManager.getInstance().getURL(11, offlineUploadPath)
    // endregion 第三方绑定/解绑

    // region 支付相关
    private const val submitPath = "one_store/submit"
    /**
     * The payment group follows one naming scheme, '<store>/submit' plus a matching
     * '<store>/callback'. All of them pass 5 to getURL.
     */
    val oneStoreSubmitUrl: String get() = UrlManager.getInstance().getURL(5, submitPath)
    private const val amazonSubmitPath = "amazon/submit"
    val amazonSubmitUrl: String get() = UrlManager.getInstance().getURL(5, amazonSubmitPath)
    private const val aptoideSubmitPath = "aptoide/submit"
    val aptoideSubmitUrl: String get() = UrlManager.getInstance().getURL(5, aptoideSubmitPath)
    private const val googlePlaySubmitPath = "google_play/submit"
    val googlePlaySubmitUrl: String get() = UrlManager.getInstance().getURL(5, googlePlaySubmitPath)
    private const val googlePlaySubmitAsyncPath = "google_play/submitAsync"
    /**
     * The Async submit and callback variants are separate paths with their own getters. Choosing
     * one over the plain google_play path is left to the caller.
     */
    val googlePlaySubmitAsyncUrl: String get() = UrlManager.getInstance().getURL(5, googlePlaySubmitAsyncPath)
    private const val googlePlaySubmitPopupPath = "google_play/submit_popup"
    val googlePlaySubmitPopupUrl: String get() = UrlManager.getInstance().getURL(5, googlePlaySubmitPopupPath)
    private const val hmsSubmitPath = "hms/submit"
    val hmsSubmitUrl: String get() = UrlManager.getInstance().getURL(5, hmsSubmitPath)
    private const val samsungSubmitPath = "samsung/submit"
    val samsungSubmitUrl: String get() = UrlManager.getInstance().getURL(5, samsungSubmitPath)
    private const val dmmReciboSubmitPath = "dmm_recibo/submit"
    val dmmReciboSubmitUrl: String get() = UrlManager.getInstance().getURL(5, dmmReciboSubmitPath)

    private const val googlePlayCallbackPath = "google_play/callback"
    val googlePlayCallbackUrl: String get() = UrlManager.getInstance().getURL(5, googlePlayCallbackPath)
    private const val googlePlayCallbackAsyncPath = "google_play/callbackAsync"
    val googlePlayCallbackAsyncUrl: String get() = UrlManager.getInstance().getURL(5, googlePlayCallbackAsyncPath)
    /**
     * The one callback whose path does not end in plain 'callback', so a change to its path must
     * be made here explicitly.
     */
    private const val oneStoreCallbackPath = "one_store/callback_v5"
    val oneStoreCallbackUrl: String get() = UrlManager.getInstance().getURL(5, oneStoreCallbackPath)
    private const val amazonCallbackPath = "amazon/callback"
    val amazonCallbackUrl: String get() = UrlManager.getInstance().getURL(5, amazonCallbackPath)
    private const val hmsCallbackPath = "hms/callback"
    val hmsCallbackUrl: String get() = UrlManager.getInstance().getURL(5, hmsCallbackPath)
    private const val aptoideCallbackPath = "aptoide/callback"
    val aptoideCallbackUrl: String get() = UrlManager.getInstance().getURL(5, aptoideCallbackPath)

    private const val samsungCallbackPath = "samsung/callback"
    val samsungCallbackUrl: String get() = UrlManager.getInstance().getURL(5, samsungCallbackPath)
    private const val dmmReciboCallbackPath = "dmm_recibo/callback"
    val dmmReciboCallbackUrl: String get() = UrlManager.getInstance().getURL(5, dmmReciboCallbackPath)
    // endregion 支付相关

    // region game相关
    private const val createCharacterPath = "create_character"
    val createCharacterUrl: String get() = UrlManager.getInstance().getURL(1, createCharacterPath)
    private const val dmFpPath = "dm/fp"
    /**
     * dm/fp and dm/rs share the 11 argument with offline, hardware and td uploads.
     */
    val dmFpUrl: String get() = UrlManager.getInstance().getURL(11, dmFpPath)
    private const val dmRsPath = "dm/rs"
    val dmRsUrl: String get() = UrlManager.getInstance().getURL(11, dmRsPath)
    private const val gameButtonListPath = "gameButton/buttonList"
    val gameButtonListUrl: String get() = UrlManager.getInstance().getURL(7, gameButtonListPath)
    private const val gameButtonClickCallbackPath = "gameButton/clickCallback"
    val gameButtonClickCallbackUrl: String get() = UrlManager.getInstance().getURL(7, gameButtonClickCallbackPath)
    private const val gameMessageCollectTokenPath = "game_message/collect_token"
    val gameMessageCollectTokenUrl: String get() = UrlManager.getInstance().getURL(7, gameMessageCollectTokenPath)
    private const val gameMessageOpenTimesPath = "game_message/open_times"
    val gameMessageOpenTimesUrl: String get() = UrlManager.getInstance().getURL(7, gameMessageOpenTimesPath)
    private const val hardwareReportPath = "hardware/report"
    val hardwareReportUrl: String get() = UrlManager.getInstance().getURL(11, hardwareReportPath)
    /**
     * Uses migrateCodePath, declared in the login section.
     */
    val migrateCodeUrl: String get() = UrlManager.getInstance().getURL(1, migrateCodePath)
    private const val gameVerifyPath = "game_verify"
    private const val tdUploadPath = "td/upload"
    val tdUploadUrl: String get() = UrlManager.getInstance().getURL(11, tdUploadPath)
    private const val webviewPullPath = "webview_op/pull"
    val webviewPullUrl: String get() = UrlManager.getInstance().getURL(7, webviewPullPath)
    /**
     * The web_facebook and web_twitter paths are public consts, so code elsewhere can match on
     * them. Each also has a getter passing 1.
     */
    const val webFacebookLoginPath = "web_facebook/sdk_login"
    val webFacebookLoginUrl: String get() = UrlManager.getInstance().getURL(1, webFacebookLoginPath)
    const val webFacebookBindPath = "web_facebook/sdk_bind"
    val webFacebookBindUrl: String get() = UrlManager.getInstance().getURL(1, webFacebookBindPath)
    const val webTwitterLoginPath = "web_twitter/sdk_login"
    val webTwitterLoginUrl: String get() = UrlManager.getInstance().getURL(1, webTwitterLoginPath)
    const val webTwitterBindPath = "web_twitter/sdk_bind"
    val webTwitterBindUrl: String get() = UrlManager.getInstance().getURL(1, webTwitterBindPath)
    // endregion game相关

    const val metadataKey = "metadata"

    val completionUrl: String get() = UrlManager.getInstance().getURL(1, completionUrlPath)
    /**
     * Web page getters pass 3. Some are nullable and some are plain String, so null handling
     * differs per page even though they use the same argument.
     */
    val officialPassportUrl: String? get() = UrlManager.getInstance().getURL(3, officialPassportPath)
    val passportFindPwdUrl: String? get() = UrlManager.getInstance().getURL(3, passportFindPwdPath)
    val passportHomeUrl: String? get() = UrlManager.getInstance().getURL(3, passportHomePath)
    val supportMyListUrl: String get() = UrlManager.getInstance().getURL(3, supportMyListPath)
    val storeSelectUrl: String? get() = UrlManager.getInstance().getURL(3, storeSelectPath)
    val storePayUrl: String? get() = UrlManager.getInstance().getURL(3, storePayPath)
    val termsUrl: String get() = UrlManager.getInstance().getURL(3, termsPath)
    /**
     * These two use the public paths declared at the top and pass 1, not 3 like the other web
     * pages.
     */
    val serviceAgreementUrl: String? get() = UrlManager.getInstance().getURL(1, serviceAgreementPath)
    val privacyPolicyUrl: String? get() = UrlManager.getInstance().getURL(1, privacyPolicyPath)

    val passportRegisterProfileUrl: String get() = UrlManager.getInstance().getURL(3, passportRegisterProfilePath)
    val passportInstallServiceUrl: String? get() = UrlManager.getInstance().getURL(3, passportInstallServicePath)

    val dmaUrl: String get() = UrlManager.getInstance().getURL(3, dmaPath)
    val privacyVnUrl: String get() = UrlManager.getInstance().getURL(3, privacyVnPath)
    val serviceVnUrl: String get() = UrlManager.getInstance().getURL(3, serviceVnPath)

    // ------location path判断--------- start
    const val gSupportCode = "gsupport"
    const val gStoreCode = "gstore"

    const val gCollectCode = "gcollect"

    const val gPassportCode = "gpassport"
    const val gAbresCode = "gabres"
    const val gFbAppsCode = "gfbapps"
    const val gEventsApiCode = "geventsapi"
    const val gCollectDataCode = "gcollectdata"
    const val superFastGameCode = "superfastgame"
    const val games37Code = "37games"
    const val superGameSkyCode = "supergamesky"
    const val morrocStudioCode = "morrocstudio"

    const val olGameVnCode = "olgamevn"

    // ------location path判断--------- end

    val isVgmChannel: Boolean get() = vgmCode == UrlManager.getInstance().getChannel()

    val startupLoginCvUrl: String get() = UrlManager.getInstance().getURL(1, startupLoginCvPath)
    val phoneLoginUrl: String get() = UrlManager.getInstance().getURL(1, phoneLoginPath)
    /**
     * phoneLoginCheckUrl and sdkStartupUrl are the only getters that pass 12.
     */
    val phoneLoginCheckUrl: String get() = UrlManager.getInstance().getURL(12, phoneLoginCheckPath)
    val sdkStartupUrl: String get() = UrlManager.getInstance().getURL(12, sdkStartupPath)
    val autoLoginV2Url: String get() = UrlManager.getInstance().getURL(1, autoLoginV2Path)
    val emailLoginUrl: String get() = UrlManager.getInstance().getURL(1, emailLoginPath)
    val dmmEmulatorLoginUrl: String get() = UrlManager.getInstance().getURL(1, dmmEmulatorLoginPath)
    val registerUrl: String get() = UrlManager.getInstance().getURL(1, registerPath)
    val directLoginUrl: String get() = UrlManager.getInstance().getURL(1, directLoginPath)
    val qrCodeConfirmUrl: String get() = UrlManager.getInstance().getURL(1, qrCodeConfirmPath)
    val qrCodeMarkUrl: String get() = UrlManager.getInstance().getURL(1, qrCodeMarkPath)

    /**
     * All sdkInit getters pass 7. The base and enterServer paths are literals, while the checkTca
     * ones use the private constants from the top of the object.
     */
    val sdkInitUrl: String get() = UrlManager.getInstance().getURL(7, "sdkInit")
    val sdkInitEnterServerUrl: String get() = UrlManager.getInstance().getURL(7, "sdkInit/enterServer")
    val sdkInitEnterServerV2Url: String get() = UrlManager.getInstance().getURL(7, "sdkInit/enterServerV2")
    val sdkInitCheckTcaUrl: String get() = UrlManager.getInstance().getURL(7, sdkInitCheckTcaPath)
    val sdkInitCheckTcaV2Url: String get() = UrlManager.getInstance().getURL(7, sdkInitCheckTcaV2Path)
    /**
     * Passes 1, not 7, even though its path constant is declared with the SDK core paths.
     */
    val addServerUrl: String get() = UrlManager.getInstance().getURL(1, addServerPath)

}
