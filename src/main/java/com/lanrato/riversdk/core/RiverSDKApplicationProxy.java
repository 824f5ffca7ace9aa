/*
 * Acts as a delegate for an Android Application: the host forwards attachBaseContext, onCreate,
 * configuration and memory callbacks here. attachBaseContext applies the stored app locale, caches
 * the localized context and loads a platform SdkApplication chosen by the "PTCODE" string.
 * onCreate then stores the Application, registers activity lifecycle tracking, forwards onCreate
 * to that platform object, schedules router setup and configures RiverDataMonitor's UI lists. The
 * activity callbacks keep static state (current activity, its foreground flag) and notify
 * AppStatusListeners on app-wide foreground/background switches, while SDK stage events go to
 * registered SDKLifecycleCallbacks. attachBaseContext must run before onCreate, or the platform
 * object is null and getContext falls back to the Application.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Process;
import android.text.TextUtils;

import com.lanrato.riversdk.api.SdkApplication;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PackageUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.launch.DeepLinkHandler;
import com.lanrato.riversdk.core.launch.NotificationHandler;
import com.lanrato.riversdk.core.model.AppInfo;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.ResumedActivityTracker;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.router.RouterConfig;
import com.lanrato.riversdk.core.router.RouterContext;
import com.lanrato.riversdk.core.task.NamedTask;
import com.lanrato.riversdk.core.task.TaskLauncher;
import com.lanrato.riversdk.core.util.LocaleUtil;
import com.lanrato.riversdk.core.view.DebugTipDialog;
import com.lanrato.riversdk.core.view.SDKProgressDialog;
import com.lanrato.riversdk.core.view.SnackBar;
import com.lanrato.riversdk.core.webveiew.WebViewPool;
import com.lanrato.riversdk.platform.PlatformApplicationLoader;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class RiverSDKApplicationProxy {

    public static final String TAG = "RiverSDKApplicationProxy";
    /**
     * Listeners told about app-wide foreground/background switches; the copy-on-write set drops
     * duplicate adds and lets listeners register or unregister while a notification loop runs.
     */
    private static final CopyOnWriteArraySet<AppStatusListener> mAppStatusListeners = new CopyOnWriteArraySet<>();
    /**
     * Receivers of stage events sent through dispatchSDKLifecycleCallbacks; same duplicate and
     * iteration rules as the listener set above.
     */
    private static final CopyOnWriteArraySet<SDKLifecycleCallback> sdkLifecycleCallbacks = new CopyOnWriteArraySet<>();
    /**
     * Last activity that was created or resumed; cleared only when that same activity is
     * destroyed.
     */
    private static Activity mCurrentActivity;
    /**
     * True from the current activity's resume until it pauses or is destroyed.
     */
    private static boolean mCurrentActivityInForeground;
    /**
     * Assigned in onCreate, so it is null before onCreate runs.
     */
    protected static Application application;

    /**
     * Cached base context from attachBaseContext. This is the first context source
     * tried by {@link #getContext()}.
     */
    private static Context sCachedBaseContext;

    /**
     * Set in attachBaseContext; onCreate forwards to it only when it is non-null.
     */
    private SdkApplication mApplicationProxy;
    /**
     * Number of started-but-not-stopped activities, not counting a stop/start pair caused by a
     * configuration change.
     */
    private int foregroundActivityCount = 0;
    /**
     * Marks that the last stop was a configuration-change stop, so the next start leaves the count
     * alone. Rotation with one activity: stop sets this flag and keeps the count at 1, then start
     * clears it and the count stays 1, so no background event fires.
     */
    private boolean isChangingConfigActivity = false;
    /**
     * Raised on a start while the app is not foreground; consumed by a later resume that sees the
     * screen interactive.
     */
    private boolean willSwitchToForeground = false;
    private boolean isForegroundNow = false;
    /**
     * True until the first foreground notification is sent; passed to listeners so only that first
     * switch reports a launch.
     */
    private boolean isLaunch = true;

    public RiverSDKApplicationProxy() {
    }

    /**
     * getCanonicalName returns null for anonymous and local activity classes.
     */
    private String getActivityName(Activity activity) {
        return activity.getClass().getCanonicalName();
    }

    private void registerActivityListener(Application application) {
         // registerActivityLifecycleCallbacks exists only from API 14, so older devices get no
         // activity tracking.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

             application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                 public void onActivityCreated(Activity activity, Bundle bundle) {
                     LogHelper.i(TAG, "onActivityCreated activity=" + activity);
                      // Only the launch activity's intent is forwarded to DeepLinkHandler and
                      // NotificationHandler. Other activities are just tracked.
                      if (PackageUtil.isLaunchActivity(activity)) {// The game started
                          LogHelper.i(TAG, "onActivityCreated intent=" + activity.getIntent());
                          DeepLinkHandler.handleLaunchIntent(activity, activity.getIntent());
                          NotificationHandler.handleLaunchIntent(activity.getApplicationContext(), activity.getIntent(), true);
                      }
                      // A newly created activity becomes current even before it resumes.
                      RiverSDKApplicationProxy.mCurrentActivity = activity;
                 }

                 public void onActivityDestroyed(Activity activity) {
                     LogHelper.i(TAG, "onActivityDestroyed activity=" + activity);
                     // Only the tracked activity clears the state; destroying an older activity
                     // leaves a newer current activity in place.
                     if (activity.equals(RiverSDKApplicationProxy.mCurrentActivity)) {
                         RiverSDKApplicationProxy.mCurrentActivity = null;
                         RiverSDKApplicationProxy.mCurrentActivityInForeground = false;
                     }

                 }

                 public void onActivityPaused(Activity activity) {
                     LogHelper.i(TAG, "onActivityPaused activity=" + activity);
                     ResumedActivityTracker.getInstance().onActivityPaused(activity);
                     if (activity.equals(RiverSDKApplicationProxy.mCurrentActivity)) {
                         RiverSDKApplicationProxy.mCurrentActivityInForeground = false;
                     }

                 }

                 public void onActivityResumed(Activity activity) {
                     LogHelper.i(TAG, "onActivityResumed activity=" + activity);
                     ResumedActivityTracker.getInstance().onActivityResumed(activity);
                     RiverSDKApplicationProxy.mCurrentActivity = activity;
                     RiverSDKApplicationProxy.mCurrentActivityInForeground = true;
                     // The foreground event needs both a preceding start that set
                     // willSwitchToForeground and an interactive screen; if the screen is off, the
                     // flag stays raised and a later resume with the screen on sends the event.
                     if (willSwitchToForeground) {
                         if (isInteractive(activity)) {
                            isForegroundNow = true;
                            LogHelper.d(TAG, "switch to foreground");
                            notifyAppStatusListeners(true, isLaunch);
                            isLaunch = false;
                         }
                     }

                     // Clears the pending flag only once the switch has actually been reported.
                     if (isForegroundNow) {
                         willSwitchToForeground = false;
                     }

                 }

                 public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                     LogHelper.i(TAG, "onActivitySaveInstanceState activity=" + activity);
                 }

                 public void onActivityStarted(Activity activity) {
                     LogHelper.i(TAG, "onActivityStarted activity=" + activity);
                     // Any start while the count is 0 or while the app is not yet marked
                     // foreground arms the next resume to report a foreground switch.
                     if (foregroundActivityCount == 0 || !isForegroundNow) {
                         willSwitchToForeground = true;
                     }

                     if (isChangingConfigActivity) {
                         isChangingConfigActivity = false;
                     } else {
                         ++foregroundActivityCount;
                     }
                 }

                 public void onActivityStopped(Activity activity) {
                     LogHelper.i(TAG, "onActivityStopped activity=" + activity);
                     // A stop for a configuration change is paired with an immediate restart, so
                     // it must not count as leaving the app.
                     if (activity.isChangingConfigurations()) {
                         isChangingConfigActivity = true;
                     } else {
                         --foregroundActivityCount;
                         // When the last counted activity stops, listeners get onBackground;
                         // isLaunch is passed but onBackground does not receive it.
                         if (foregroundActivityCount == 0) {
                            isForegroundNow = false;
                            notifyAppStatusListeners(false, isLaunch);
                         }
                     }

                 }

             });
         }
     }

     /**
      * PowerManager.isInteractive exists from API 20; older devices use the equivalent isScreenOn.
      */
     private boolean isInteractive(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return powerManager.isInteractive();
        }
        return powerManager.isScreenOn();
     }

    public static boolean currentActivityInForeground() {
        return mCurrentActivityInForeground;
    }

    /**
     * May be null, and may be an activity that is paused; check currentActivityInForeground for
     * that.
     */
    public static Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * Get a context with fallback mechanism.
     * <p>
     * Sources are tried in this order:
     * <ol>
     *   <li>Cached base context from attachBaseContext</li>
     *   <li>application.getApplicationContext()</li>
     *   <li>mCurrentActivity.getApplicationContext()</li>
     *   <li>The current activity itself, if its application context is null</li>
     *   <li>If all fail: return null</li>
     * </ol>
     *
     * @return a context, or null if all acquisition methods fail
     */
    public static Context getContext() {
        // Primary: Use cached base context from attachBaseContext
        if (sCachedBaseContext != null) {
            // This is the value returned by LocaleUtil.applyAppLocale(base) in attachBaseContext.
            // Once it is set, the remaining sources are never consulted.
            LogHelper.d(TAG, "Using cached base context (most reliable): " + sCachedBaseContext);
            return sCachedBaseContext;
        }

        // Secondary: Try application.getApplicationContext()
        Context ctx = null;
        // Second source, used only when attachBaseContext has not cached a context yet.
        if (application != null) {
            try {
                ctx = application.getApplicationContext();
                if (ctx != null) {
                    LogHelper.d(TAG, "Successfully got context from application.getApplicationContext()");
                    return ctx;
                } else {
                    LogHelper.w(TAG, "application.getApplicationContext() returned null, application=" + application);
                }
            } catch (Exception e) {
                LogHelper.e(TAG, "Exception when calling application.getApplicationContext(), application=" + application, e);
            }
        } else {
            LogHelper.w(TAG, "application is null when getting context");
        }

        // Third: Try using current activity as context source (last resort before failure)
        Activity activity = getCurrentActivity();
        // Third source; the activity's own application context is preferred over the activity so a
        // long-lived caller does not hold the activity.
        if (activity != null) {
            try {
                Context activityAppContext = activity.getApplicationContext();
                if (activityAppContext != null) {
                    LogHelper.w(TAG, "Using activity.getApplicationContext() as fallback, activity=" + activity.getClass().getSimpleName());
                    return activityAppContext;
                } else {
                    LogHelper.w(TAG, "activity.getApplicationContext() returned null, activity=" + activity.getClass().getSimpleName());
                    // If even activity's application context is null, use activity itself as last resort
                    LogHelper.w(TAG, "Using activity directly as context fallback, activity=" + activity.getClass().getSimpleName());
                    return activity;
                }
            } catch (Exception e) {
                LogHelper.e(TAG, "Exception when calling activity.getApplicationContext(), activity=" + activity.getClass().getSimpleName(), e);
            }
        } else {
            LogHelper.w(TAG, "getCurrentActivity() returned null");
        }

        // All methods failed
        LogHelper.e(TAG, "All context acquisition methods failed, returning null");
        return null;
    }

    public Resources getResources(Application application, Resources res) {
        return ResourceUtils.forbidFontChange(application, res);
    }

    public void onConfigurationChanged(Application application, Configuration newConfig) {

        // The result is discarded; the call is made only for what forbidFontChange does to the
        // application's resources.
        getResources(application, application.getResources());

        // Reapplies the app locale to the application context after every configuration change;
        // the returned context is not kept.
        LocaleUtil.applyAppLocale(application.getApplicationContext());
    }

    public void onLowMemory(Application application) {
        WebViewPool.getInstance().trimMemory();
    }

    public void onTrimMemory(Application application, int level) {
        LogHelper.d(TAG, "onTrimMemory level=" + level);
        // Release WebView pool when memory is low.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            LogHelper.i(TAG, "Level " + level + " is >= TRIM_MEMORY_RUNNING_LOW (" + ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW + "). Calling WebViewPool.getInstance().trimMemory().");
            WebViewPool.getInstance().trimMemory();
        }
    }

    public void onTerminate(Application application) {}

    /**
     * Expects attachBaseContext to have run first so mApplicationProxy and the cached context are
     * in place.
     */
    public void onCreate(final Application app) {
        application = app;
        // Registered before the platform onCreate runs, so activities that start from here on are
        // tracked.
        registerActivityListener(app);
        if (mApplicationProxy != null) {
            mApplicationProxy.onCreate(app.getApplicationContext());
        }
        NamedTask routerInitTask = new NamedTask("RiverRouterInit", 3, true) {
            public void execute() {
                // The app id and router context are filled in when the task runs, using the
                // application context captured from app.
                String resolvedAppId = AppInfo.getInstance().getAppId();
                RouterConfig.getInstance().setAppId(resolvedAppId);
                RouterContext.getInstance().setContext(app.getApplicationContext());
            }
        };
        routerInitTask.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // Runs the router setup as its own one-task batch.
        TaskLauncher.getInstance().newBatch().add(routerInitTask).start();

        // Initialize RiverDataMonitor, add UI whitelist
        RiverDataMonitor.getInstance().init(app.getApplicationContext());
        Set<String> ignoreUIShowSet = new HashSet<>();
        ignoreUIShowSet.add(SDKProgressDialog.class.getName());
        ignoreUIShowSet.add(SnackBar.class.getName());
        ignoreUIShowSet.add(DebugTipDialog.class.getName());
        ignoreUIShowSet.add("com.lanrato.riversdk.demo");
        // Entries are full class names or package names. The SDK's own dialogs and snack bar are
        // in the ignore list even though their package, com.lanrato.riversdk, is in the show list.
        RiverDataMonitor.getInstance().addIgnoreUIShowList(ignoreUIShowSet);
        // Package-prefix entries such as com.lanrato.riversdk sit beside fully qualified
        // third-party activity class names for billing, sign-in and social login screens.
        Set<String> uiShowSet = new HashSet<>();
        uiShowSet.add("com.lanrato.riversdk");
        uiShowSet.add("com.android.billingclient.api.ProxyBillingActivity");
        uiShowSet.add("com.google.android.gms.auth.api.signin.internal.SignInHubActivity");
        uiShowSet.add("com.google.android.gms.common.api.GoogleApiActivity");
        uiShowSet.add("com.google.firebase.auth.internal.GenericIdpActivity");
        uiShowSet.add("com.google.firebase.auth.internal.RecaptchaActivity");
        uiShowSet.add("com.facebook.FacebookActivity");
        uiShowSet.add("com.facebook.CustomTabMainActivity");
        uiShowSet.add("com.facebook.CustomTabActivity");
        uiShowSet.add("com.gaa.sdk.auth.SignInActivity");
        uiShowSet.add("com.gaa.sdk.iap.ProxyActivity");
        uiShowSet.add("com.twitter.sdk.android");
        uiShowSet.add("com.vk.api.sdk.ui");
        RiverDataMonitor.getInstance().addUIShowList(uiShowSet);
        // Clears stored notification data on each process start, after the monitor setup.
        NotificationHandler.clearNotificationData();
    }

    public Context attachBaseContext(Application app, Context base) {
        // The stored language is a numeric string; an empty or missing value leaves the user
        // locale unchanged.
        String language = SDKInformation.getInstance().getAppLanguage(base);
        if (!TextUtils.isEmpty(language)) {
            try {
                // A non-numeric value such as a language tag throws NumberFormatException, which
                // is logged and ignored so startup continues.
                UserInformation.getInstance().setAppLocale(Integer.parseInt(language));
            } catch (NumberFormatException e) {
                LogHelper.e(TAG, "NumberFormatException language=" + language);
                LogHelper.e(TAG, e.toString());
            } catch (Exception e) {
                LogHelper.e(TAG, "setAppLocale exception!!!!");
                LogHelper.e(TAG, e.toString());
            }
        }

        // Cache the base context for access throughout the Application lifecycle
        Context baseContext = LocaleUtil.applyAppLocale(base);
        sCachedBaseContext = baseContext;
        LogHelper.d(TAG, "Cached base context in attachBaseContext: " + sCachedBaseContext);

        // The platform loader is keyed by the PTCODE string resource, read through the localized
        // context.
        mApplicationProxy = PlatformApplicationLoader.load(ResourceUtils.getString(baseContext, "PTCODE"));

        // The caller should attach this localized context as the Application's base.
        return baseContext;
    }

    /**
     * Each listener gets onForeground(isLaunch) or onBackground; iteration runs over a snapshot of
     * the set, so changes during the loop take effect on the next call.
     */
    private static void notifyAppStatusListeners(boolean isForeground, boolean isLaunch) {
        if (mAppStatusListeners.size() > 0) {
            for (AppStatusListener listener : mAppStatusListeners) {
                if (isForeground) {
                    listener.onForeground(isLaunch);
                } else {
                    listener.onBackground();
                }
            }
        }
    }

    /**
     * Null is ignored, and registering the same callback twice keeps one entry.
     */
    public static void registerSDKLifecycleCallbacks(SDKLifecycleCallback sdkLifecycleCallback) {
        if (sdkLifecycleCallback != null) {
            sdkLifecycleCallbacks.add(sdkLifecycleCallback);
        }
    }

    public static void unregisterSDKLifecycleCallbacks(SDKLifecycleCallback sdkLifecycleCallback) {
        if (sdkLifecycleCallback != null) {
            sdkLifecycleCallbacks.remove(sdkLifecycleCallback);
        }
    }

    /**
     * Each registered callback gets the single method matching the stage; for example stage 2
     * calls onLogin on every callback, and a value outside 1 to 5 calls nothing.
     */
    public static void dispatchSDKLifecycleCallbacks(int stage) {
        if (sdkLifecycleCallbacks.isEmpty()) {
            return;
        }
        for (SDKLifecycleCallback callback : sdkLifecycleCallbacks) {
            switch (stage) {
                case SDKLifecycleCallback.INIT_STAGE: {
                    callback.onInit();
                    break;
                }
                case SDKLifecycleCallback.LOGIN_STAGE: {
                    callback.onLogin();
                    break;
                }
                case SDKLifecycleCallback.LOGOUT_STAGE: {
                    callback.onLogout();
                    break;
                }
                case SDKLifecycleCallback.ENTER_SERVER_STAGE: {
                    callback.onEnterServer();
                    break;
                }
                case SDKLifecycleCallback.ON_DESTROY: {
                    callback.onDestroy();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Null is ignored; a listener added twice is notified once per event.
     */
    public static void registerAppStatusListener(AppStatusListener listener) {
        if (null != listener) {
            mAppStatusListeners.add(listener);
        }
    }

    public static void unregisterAppStatusListener(AppStatusListener listener) {
        if (null != listener) {
            mAppStatusListeners.remove(listener);
        }
    }

    /**
     * onForeground gets true only for the first switch to foreground after this proxy is created;
     * later switches pass false.
     */
    public interface AppStatusListener {
        void onForeground(boolean isLaunch);

        void onBackground();
    }

    /**
     * The stage constants 1 to 5 are the only values dispatchSDKLifecycleCallbacks acts on.
     */
    public interface SDKLifecycleCallback {

        int INIT_STAGE = 1;
        int LOGIN_STAGE = 2;
        int LOGOUT_STAGE = 3;
        int ENTER_SERVER_STAGE = 4;
        int ON_DESTROY = 5;

        /**
         * Init callback
         */
        void onInit();

        /**
         * Login callback
         */
        void onLogin();

        /**
         * Logout callback
         */
        void onLogout();

        /**
         * Enter server callback
         */
        void onEnterServer();

        /**
         * Destroy callback
         */
        void onDestroy();
    }
}
