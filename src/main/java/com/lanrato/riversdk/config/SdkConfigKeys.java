/*
 * Each constant's value is the name of a string resource that SdkConfigInitializer looks up by
 * reflection. It passes this class's name to ConstantFieldReader.readStringFields and copies each
 * non-empty resource value into the DataMap, keyed by that same string. Because every resource
 * arrives as text, flags, numbers and the alpha value must be parsed by whatever reads them from
 * the DataMap. Renaming a field changes only the log label, but changing a value changes both the
 * resource that is read and the DataMap key that readers use.
 */
package com.lanrato.riversdk.config;

/**
 * Declared final and holding only constants, so it exists only as a source of key names.
 */
public final class SdkConfigKeys {
    public static final String openServerCache = "RiverSDK.OpenServerCache";
    public static final String hideNoticeDialog = "RiverSDK.HideNoticeDialog";
    public static final String customTag = "RiverSDK.CustomTag";
    public static final String showPreLoginView = "RiverSDK.ShowPreLoginView";
    public static final String collectPpAction = "RiverSDK.CollectPPAction";
    /**
     * Some names use extra dotted segments, such as Sandbox.Purchase and FB.ExtendPermissions,
     * under the RiverSDK prefix.
     */
    public static final String sandboxPurchase = "RiverSDK.Sandbox.Purchase";
    /**
     * This name uses the com.google.android.gms.games namespace rather than the RiverSDK prefix.
     */
    public static final String gamesAppId = "com.google.android.gms.games.APP_ID";

    /**
     * Uses the com.facebook.sdk namespace rather than RiverSDK.
     */
    public static final String facebookClientToken = "com.facebook.sdk.ClientToken";
    public static final String openLeisureMode = "RiverSDK.OpenLeisureMode";

    public static final String purchaseLoadingVisible = "RiverSDK.PurchaseLoadingVisible";

    public static final String fbExtendPermissions = "RiverSDK.FB.ExtendPermissions";

    public static final String securityLevel = "RiverSDK.SecurityLevel";

    public static final String adCampaignCallback = "RiverSDK.ADCampaignCB";
    public static final String googleLoginLib = "RiverSDK.GoogleLoginLib";
    public static final String notRuPackage = "RiverSDK.NotRUPackage";

    public static final String loginClose = "RiverSDK.LoginClose";
    public static final String hideLoginCloseButton = "RiverSDK.HideLoginCloseBtn";
    public static final String closePreloadWeb = "RiverSDK.ClosePreloadWeb";
    public static final String pid = "RiverSDK.Pid";
    public static final String publishPlatform = "RiverSDK.PublishPlatform";
    public static final String channel = "RiverSDK.Channel";
    public static final String debugMode = "RiverSDK.DebugMode";
    public static final String logMode = "RiverSDK.LogMode";
    public static final String showFloatView = "RiverSDK.ShowFloatView";
    public static final String floatViewLocation = "RiverSDK.FloatViewLocation";
    public static final String version = "RiverSDK.Version";
    public static final String hideSdkLogo = "RiverSDK.HideSDKLogo";
    public static final String isLandscape = "RiverSDK.IsLandscape";
    public static final String store = "RiverSDK.Store";
    public static final String deepLink = "RiverSDK.DeepLink";
    public static final String sld = "RiverSDK.SLD";
    public static final String tld = "RiverSDK.TLD";
    public static final String closeUpdate = "RiverSDK.CloseUpdate";
    public static final String preRegisterId = "RiverSDK.PreRegisterId";
    public static final String hideErrorDialog = "RiverSDK.HideErrorDialog";
    public static final String welcomeDialogAlpha = "RiverSDK.WelcomeDialogAlpha";
    /**
     * These two names use the com.huawei.hms.client namespace.
     */
    public static final String huaweiAppId = "com.huawei.hms.client.appid";
    public static final String huaweiCpId = "com.huawei.hms.client.cpid";
    public static final String hideNavigationBar = "RiverSDK.HideNavigationBar";
    public static final String adaptCutout = "RiverSDK.AdaptCutout";
    public static final String openLoginCache = "RiverSDK.OpenLoginCache";
}
