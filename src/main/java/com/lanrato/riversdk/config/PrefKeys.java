/*
 * Names the keys under which settings, login and account state, role details, purchase records and
 * locale choices are saved to preferences or files. Fields in an interface are implicitly public
 * static final, so each name is a compile-time constant that callers can reference directly. The
 * string value, not the field name, is what is stored, so editing a value makes anything saved
 * under the old string unreachable. Field names and values do not always match letter for letter,
 * so always reference the field rather than retyping the string.
 */
package com.lanrato.riversdk.config;

/**
 * Sp/File基础Key
 *
 */
public interface PrefKeys {
    /**
     * Deep link keys: a flag plus the URL itself.
     */
    String deepLinkFlag = "PREF_DEEPLINK_FLAG";
    String deepLinkUrl = "PREF_DEEPLINK_URL";
    String thirdPlatform = "PREF_THRID_PLATFORM";
    String logStatus = "PREF_LOG_STATUS";
    String fcmToken = "PREF_FCM_TOKEN";
    /**
     * These two keys are paired: the time a permission dialog was last shown and how many times it
     * has been shown.
     */
    String lastShowPermissionDialogTime = "PREF_LAST_SHOW_PERMISSION_DIALOG_TIME";
    String lastShowPermissionDialogCount = "PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT";
    String notificationData = "PREF_NOTIFICATION_DATA";
    String conditionEvent = "PREF_CONDITION_EVENT";
    String resourceVersion = "PREF_RESOURCE_VERSION";
    String resourceList = "PREF_RESOURCE_LIST";
    /**
     * Account keys from here to gameToken are interleaved with upload keys (uploadId, uploadToken,
     * uploadFinishedParts) and popup timing keys, so group them by meaning rather than by
     * position.
     */
    String userId = "PREF_USERID";
    String htmlList = "PREF_HTML_LIST";
    String firstUserId = "PREF_FIRST_USERID";
    String firstLoginWebFlag = "PREF_FIRST_LOGIN_WEB_FLAG";
    String firstLoginAccount = "PREF_FIRST_LOGINACCOUNT";
    String screenOrientation = "PREF_SCREEN_ORIENTATION";
    String loginAccount = "PREF_LOGINACCOUNT";
    String reviewConfigVersion = "PREF_REVIEW_CONFIG_VERSION";
    String username = "PREF_USERNAME";
    String reviewConfig = "PREF_REVIEW_CONFIG";
    String password = "PREF_PWD";
    String popupScoreConfig = "PREF_POPUP_SCORE_CONFIG";
    String isBind = "PREF_ISBIND";
    String uploadId = "PREF_UPLOAD_ID";
    String curUserType = "PREF_CUR_USERTYPE";
    String uploadToken = "PREF_UPLOAD_TOKEN";
    String userType = "PREF_USERTYPE";
    String uploadFinishedParts = "PREF_UPLOAD_FINISHED_PARTS";
    String bindingUser = "PREF_BINDINGUSER";
    String firebaseReportStatus = "PREF_FIREBASE_REPORT_STATUS";
    String autoLogonFlag = "PREF_AUTO_LOGON_FLAG";
    String lastPopupTime = "PREF_LAST_POPUP_TIME";
    String logonStatus = "PREF_LOGON_STATUS";
    String hideDays = "PREF_HIDE_DAYS";
    String accounts = "PREF_ACCOUNTS";
    String windowShowNumInDay = "PREF_WINDOW_SHOW_NUM_IN_DAY";
    String loginToken = "PREF_LOGIN_TOKEN";
    String customDialogRule = "PREF_CUSTOM_DIALOG_RULE";
    String gameToken = "PREF_GAME_TOKEN";
    /**
     * Unlike most keys, this value has no PREF_ prefix; the stored key is exactly this string.
     */
    String lastTimeReportDeviceInformation = "LAST_TIME_REPORT_DEVICE_INFORMATION";
    String authLogin = "PREF_AUTH_LOGIN";
    String apiHosts = "PREF_API_HOSTS";
    String autoLoginV2 = "PREF_AUTOLOGIN_V2";
    String brandHost = "PREF_BRAND_HOST";
    String loginTimestamp = "PREF_LOGIN_TIMESTAMP";
    String dmmGamesId = "PREF_DMM_GAMESID";
    String serverCode = "PREF_SERVER_CODE";
    String dmmGamesIdSignature = "PREF_DMM_GAMESID_SIGNATURE";
    /**
     * Role keys (roleId, roleName, roleLevel) alternate with the clipboard and DMA state keys.
     */
    String roleId = "PREF_ROLE_ID";
    String clipboardedFlag = "PREF_CLIPBOARDED_FLAG";
    String roleName = "PREF_ROLE_NAME";
    String dmaAgreementState = "PREF_DMA_AGREEMENT_STATE";
    String roleLevel = "PREF_ROLE_LEVEL";
    String dmaTypeState = "PREF_DMA_TYPE_STATE";
    String gpid = "PREF_GPID";
    String preUid = "PREF_PRE_UID";
    String customUserId = "PREF_CUSTOM_USERID";
    String apps = "PREF_APPS";
    /**
     * Purchase-related keys run from here to preStoreArea.
     */
    String cpOrderId = "PREF_CP_ORDERID";
    String productId = "PREF_PRODUCTID";
    String orderId = "PREF_ORDERID";
    String remark = "PREF_REMARK";
    String purchaseType = "PREF_PURCHASE_TYPE";
    String thirdPaymentStatus = "PREF_THRIDPAYMENT_STATUS";
    String mobileOpenRequestedInAddServer = "PREF_MOBILE_OPEN_REQUESTED_IN_ADD_SERVER";
    String upgradeBill = "PREF_UPGRADE_BILL";
    String firstPurchase = "PREF_FIRST_PURCHASE";
    String isGetPreRegisterReward = "PREF_IS_GET_PRE_REGISTER_REWEARD";
    String isFromPreRegister = "PREF_IS_FROM_PRE_REGISTER";
    /**
     * These two values begin with PRE_ rather than PREF_.
     */
    String preStorePurchaseData = "PRE_STORE_PURCHASE_DATA";
    String preStoreArea = "PRE_STORE_AREA";
    /**
     * appLocale and appLanguage are kept under separate keys.
     */
    String appLocale = "PREF_APP_LOCALE";
    String appLanguage = "PREF_APPLANGUAGE";
    String firstLogonFlag = "PREF_FIRST_LOGON_FLAG";
}
