/*
 * Tests RiverSDKApplicationProxy through TestGameApplication, which forwards attachBaseContext and
 * onCreate to its own proxy, so each test starts with that proxy already attached and created.
 * Other tests call static methods of the class, so static state such as listeners or locale is
 * reset after use. The tests cover foreground and background events, current-activity tracking,
 * deep-link and notification data from the launch activity, the stored language, the font scale,
 * the context fallback chain, lifecycle stage dispatch, router init off the calling thread, and
 * the platform hook.
 */
package com.lanrato.riversdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.LocaleList;

import com.lanrato.riversdk.config.PrefKeys;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.router.RouterConfig;

import com.lanrato.riversdk.global.GlobalSDKApplication;
import com.lanrato.riversdk.platform.PlatformRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestGameApplication.class)
public class RiverSDKApplicationProxyTest {

    /**
     * Order matters: assertions compare the whole list of events received so far.
     */
    private final List<String> events = new ArrayList<>();
    private final RiverSDKApplicationProxy.AppStatusListener listener = new RiverSDKApplicationProxy.AppStatusListener() {
        @Override
        public void onForeground(boolean isLaunch) {
            events.add("foreground " + isLaunch);
        }

        @Override
        public void onBackground() {
            events.add("background");
        }
    };

    /**
     * The listener is registered through a static method, so it is removed here to keep it from
     * collecting events in other tests.
     */
    @After
    public void tearDown() {
        RiverSDKApplicationProxy.unregisterAppStatusListener(listener);
    }

    private TestGameApplication app() {
        return (TestGameApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void foregroundAndBackgroundEvents() {
        RiverSDKApplicationProxy.registerAppStatusListener(listener);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // The first resumed activity reports a foreground event with isLaunch true.
        assertEquals(List.of("foreground true"), events);

        Configuration rotated = new Configuration(controller.get().getResources().getConfiguration());
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A configuration change recreates the activity but adds no event.
        controller.configurationChange(rotated);
        assertEquals(List.of("foreground true"), events);

        controller.pause().stop();
        assertEquals(List.of("foreground true", "background"), events);
        controller.start().resume();
        // Returning from the background reports foreground with isLaunch false.
        assertEquals(List.of("foreground true", "background", "foreground false"), events);
    }

    @Test
    public void currentActivityFollowsResumeAndDestroy() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertSame(first.get(), RiverSDKApplicationProxy.getCurrentActivity());
        assertTrue(RiverSDKApplicationProxy.currentActivityInForeground());
        // The first activity is paused before the second resumes, so the second becomes current,
        // and destroying the first afterwards does not change that.
        first.pause();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.stop().destroy();
        assertSame(second.get(), RiverSDKApplicationProxy.getCurrentActivity());
        second.pause().stop().destroy();
        // With every activity destroyed, no current activity remains.
        assertNull(RiverSDKApplicationProxy.getCurrentActivity());
    }

    /**
     * Registered below as the MAIN/LAUNCHER activity, so only it counts as the launch activity.
     */
    public static class LaunchActivity extends Activity {
    }

    @Test
    public void theLaunchActivityKeepsItsDeepLinkAndNotificationData() {
        ComponentName launcher = new ComponentName(app(), LaunchActivity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(launcher, filter);
        SharedPreferences prefs = app().getSharedPreferences(SDKInformation.PREF_NAME, Context.MODE_PRIVATE);

        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("game://other")).putExtra("push_id", "7");
        Robolectric.buildActivity(Activity.class, other).setup();
        // An activity that is not the launcher saves no deep link, even with a URI and extras.
        assertNull(prefs.getString(PrefKeys.deepLinkUrl, null));

        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("game://gift?id=1")).putExtra("push_id", "7");
        Robolectric.buildActivity(LaunchActivity.class, launch).setup();
        assertEquals("game://gift?id=1", prefs.getString(PrefKeys.deepLinkUrl, null));
        assertTrue(prefs.getBoolean(PrefKeys.deepLinkFlag, false));
        // Intent extras are stored as a JSON object, e.g. push_id "7" becomes {"push_id":"7"}.
        assertEquals("{\"push_id\":\"7\"}", prefs.getString(PrefKeys.notificationData, null));
    }

    @Test
    public void attachBaseContextAppliesTheStoredLanguageAsAnIndexIntoTheDeviceLocales() {
        // The device list is saved and restored in finally, since setDefault changes it for the
        // rest of the run.
        LocaleList deviceLocales = LocaleList.getDefault();
        LocaleList.setDefault(LocaleList.forLanguageTags("en-US,fr-FR"));
        Context base = app().getBaseContext();
        SharedPreferences prefs = base.getSharedPreferences(SDKInformation.PREF_NAME, Context.MODE_PRIVATE);
        try {
            // "1" is an index into the device list set above, so it selects fr-FR, which is
            // Locale.FRANCE.
            prefs.edit().putString(PrefKeys.appLanguage, "1").commit();
            Context localized = new RiverSDKApplicationProxy().attachBaseContext(app(), base);
            assertEquals(Locale.FRANCE, localized.getResources().getConfiguration().getLocales().get(0));

            // UserInformation keeps the locale between calls, so it is reset before checking that
            // a non-numeric value such as "fr" leaves the base context unchanged.
            UserInformation.getInstance().setAppLocale(-1);
            prefs.edit().putString(PrefKeys.appLanguage, "fr").commit();
            assertSame(base, new RiverSDKApplicationProxy().attachBaseContext(app(), base));
        } finally {
            UserInformation.getInstance().setAppLocale(-1);
            LocaleList.setDefault(deviceLocales);
        }
    }

    @Test
    public void getResourcesKeepsTheFontScaleAtOne() {
        RuntimeEnvironment.setFontScale(1.5f);
        // The font scale is set to 1.5, yet the proxy's resources report exactly 1.
        assertEquals(1f, app().proxy.getResources(app(), app().getResources()).getConfiguration().fontScale, 0f);
    }

    @Test
    public void getContextFallsBackInOrder() {
        // getContext tries the cached base context, then the application, then the current
        // activity's application context, and returns null when none is left; each static field is
        // cleared in turn to reach the next step.
        assertSame(app().getBaseContext(), RiverSDKApplicationProxy.getContext());

        ReflectionHelpers.setStaticField(RiverSDKApplicationProxy.class, "sCachedBaseContext", null);
        assertSame(app().getApplicationContext(), RiverSDKApplicationProxy.getContext());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReflectionHelpers.setStaticField(RiverSDKApplicationProxy.class, "application", null);
        assertSame(activity.getApplicationContext(), RiverSDKApplicationProxy.getContext());

        ReflectionHelpers.setStaticField(RiverSDKApplicationProxy.class, "mCurrentActivity", null);
        assertNull(RiverSDKApplicationProxy.getContext());
    }

    @Test
    public void sdkLifecycleStagesReachTheirCallbacksUntilUnregistered() {
        List<String> calls = new ArrayList<>();
        RiverSDKApplicationProxy.SDKLifecycleCallback callback = new RiverSDKApplicationProxy.SDKLifecycleCallback() {
            public void onInit() { calls.add("init"); }
            public void onLogin() { calls.add("login"); }
            public void onLogout() { calls.add("logout"); }
            public void onEnterServer() { calls.add("enterServer"); }
            public void onDestroy() { calls.add("destroy"); }
        };
        RiverSDKApplicationProxy.registerSDKLifecycleCallbacks(callback);
        // Stages 0 to 6 are each dispatched once, and exactly five callbacks fire, once each and
        // in this order.
        for (int stage = 0; stage <= 6; stage++) {
            RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(stage);
        }
        assertEquals(List.of("init", "login", "logout", "enterServer", "destroy"), calls);
        RiverSDKApplicationProxy.unregisterSDKLifecycleCallbacks(callback);
        // After unregistering, dispatching a stage adds no call.
        RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(RiverSDKApplicationProxy.SDKLifecycleCallback.INIT_STAGE);
        assertEquals(5, calls.size());
    }

    @Test
    public void routerInitRunsOffTheCallingThread() throws Exception {
        RouterConfig router = RouterConfig.getInstance();
        router.setAppId(null);
        // setAppId is synchronized on this object, and Java locks are reentrant: had onCreate set
        // the id on this thread, it would go through and appId would not be null. A null here
        // shows another thread is blocked until the lock is released.
        synchronized (router) {
            new RiverSDKApplicationProxy().onCreate(app());
            assertNull(ReflectionHelpers.getField(router, "appId"));
        }
        // Polls for up to about 2 seconds, 100 times at 20 ms, for the init task to finish.
        for (int i = 0; i < 100 && ReflectionHelpers.getField(router, "appId") == null; i++) {
            Thread.sleep(20);
        }
        assertEquals(app().getPackageName(), ReflectionHelpers.getField(router, "appId"));
    }

    @Test
    public void withoutPtCodeThePlatformHookStaysNull() {
        // The default test configuration gives no PTCODE, so the proxy holds no hook.
        assertNull(ReflectionHelpers.getField(app().proxy, "mApplicationProxy"));
        try {
            PlatformRegistry.createApplication("gm99");
            fail();
        } catch (RuntimeException e) {
            // The exception message names both the class looked up and the PTCODE.
            assertTrue(e.getMessage().contains("com.lanrato.riversdk.gm99.GM99Application"));
            assertTrue(e.getMessage().contains("gm99"));
        }
    }

    @Test
    @Config(qualifiers = "fr")
    public void ptCodeCreatesThePlatformHookAndStartsIt() {
        // Under the fr qualifier the hook is a GlobalSDKApplication, created with the application
        // context.
        assertTrue(ReflectionHelpers.getField(app().proxy, "mApplicationProxy") instanceof GlobalSDKApplication);
        assertSame(app().getApplicationContext(), GlobalSDKApplication.created);
    }
}
