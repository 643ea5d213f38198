/*
 * Resets the app's process-wide state at the start of each test's Application.onCreate, then runs
 * the real onCreate and starts tracking live activities. The order matters. First background loads
 * drain and the main looper idles, and the last test's activities are paused, stopped and
 * destroyed. Next, kept view models are cleared, and singletons and database helpers are nulled by
 * reflection. Only then is the content provider created, ahead of super.onCreate. The lifecycle
 * callbacks registered at the end fill the list that the next test's reset closes.
 */
package com.evvinex.caredroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.evvinex.caredroid.careapp.content.Content;

import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The app's Application for tests (robolectric.properties names it). Robolectric creates the
 * Application again for every test in one class loader, while Android starts each run in a fresh
 * process: so the one-per-process objects that the previous test's app made (controllers, the
 * theme, the database and its helpers, the kept view models) are let go first, and each test starts as a new install.
 * Android also creates the app's content provider (which opens the database) before the
 * Application; Robolectric only when it is first asked for, so it is asked for first.
 */
public class TestCareDroidApplication extends CareDroidApplication {

    /**
     * Static, so it lives on from one test's Application to the next; it holds the activities
     * created but not yet destroyed.
     */
    private static final List<Activity> LIVE_ACTIVITIES = new ArrayList<>();

    private static final String[] PER_PROCESS = {
            "com.evvinex.caredroid.CareDroidTheme",
            "com.evvinex.caredroid.careapp.DebugPrefs",
            "com.evvinex.caredroid.careapp.controller.ApplicationController",
            "com.evvinex.caredroid.networksupport.NetworkController",
            "com.evvinex.caredroid.careapp.controller.SettingsController",
            "com.evvinex.caredroid.careapp.controller.SessionController",
            "com.evvinex.caredroid.careapp.service.executor.HttpExecutor",
            "com.evvinex.caredroid.careapp.controller.MetricsController",
            "com.evvinex.caredroid.careapp.controller.OnboardingController",
            "com.evvinex.caredroid.careapp.controller.ReferralController",
            "com.evvinex.caredroid.careapp.controller.LinksController",
            "com.evvinex.caredroid.careapp.controller.PushNotificationController",
            "com.evvinex.caredroid.careapp.ui.modules.ModulesProvider",
            "com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry",
            "com.evvinex.caredroid.careapp.ui.modules.flow.web.WebFlowViewController",
            "com.evvinex.caredroid.careapp.content.Content",
            "com.evvinex.caredroid.careapp.content.EvviNexDatabaseHelper",
            "com.evvinex.caredroid.careapp.content.CommunityDatabaseHelper",
            "com.evvinex.caredroid.careapp.service.notification.AlertManager",
            "com.evvinex.caredroid.careapp.service.notification.NotificationManagerExt",
            "com.evvinex.caredroid.careapp.service.notification.OneShotLocalAlertManager",
            "com.evvinex.caredroid.careapp.service.notification.alarms.Scheduler",
    };

    @Override
    public void onCreate() {
        // The loads that the previous test's screens left running end first, and their results
        // reach those screens while the old database still stands.
        ThreadPoolExecutor loads = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Waits at most five seconds of real time; if loads are still running after that, the
        // reset goes on anyway.
        long end = System.currentTimeMillis() + 5_000;
        while ((loads.getActiveCount() > 0 || !loads.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            SystemClock.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Android ends the previous process's screens; here they are closed before it goes.
        for (Activity activity : new ArrayList<>(LIVE_ACTIVITIES)) {
            Instrumentation screens = ShadowInstrumentation.getInstrumentation();
            // Each step runs on its own, so a screen that was already paused or stopped does not
            // make the later steps get skipped.
            for (Runnable step : new Runnable[]{() -> screens.callActivityOnPause(activity),
                    () -> screens.callActivityOnStop(activity), () -> screens.callActivityOnDestroy(activity)}) {
                try {
                    step.run();
                } catch (RuntimeException alreadyThere) {
                    // a step the screen had already passed
                }
            }
        }
        // The loop above walks a copy, because destroy callbacks can remove entries while it runs;
        // clearing here also drops any activity whose destroy step failed.
        LIVE_ACTIVITIES.clear();
        // A new process starts with ButterKnife's debounced clicks enabled; a click of the previous test may have left them off.
        app.base.debounce.DebounceEnabler.instance.run();
        // The kept view models are let go first: clearing them still reads the old database.
        androidx.lifecycle.PersistentViewModelProvider.INSTANCE.clear();
        try {
            // Only static, non-final fields whose type is the class itself are set to null; final
            // fields and static state of other types stay as they are.
            for (String name : PER_PROCESS) {
                Class<?> type = Class.forName(name);
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            // The list is emptied in place rather than reassigned, which works even if the field
            // is final.
            Field helpers = Class.forName("com.evvinex.caredroid.careapp.content.DatabaseManager").getDeclaredField("helpers");
            helpers.setAccessible(true);
            ((List<?>) helpers.get(null)).clear();
            // Picasso's one instance too: the previous app's holds that app's receivers.
            androidx.transition.ViewGroupUtilsApi14.setSInstance(null);
        } catch (ReflectiveOperationException e) {
            // A missing class or field stops the test at once instead of leaving the previous
            // test's state behind.
            throw new IllegalStateException(e);
        }
        try {
            // The catch handles the IllegalStateException that Content.get throws when it has no
            // instance yet. Acquiring a client of the content authority makes Robolectric create
            // the provider, and the client is closed at once.
            Content.get();
        } catch (IllegalStateException notCreatedYet) {
            getContentResolver().acquireContentProviderClient("com.walmart.caredroid.content").close();
        }
        super.onCreate();
        // Registered after super.onCreate, so only activities created from here on are tracked for
        // the next reset.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) { LIVE_ACTIVITIES.add(activity); }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { LIVE_ACTIVITIES.remove(activity); }
        });
    }
}
