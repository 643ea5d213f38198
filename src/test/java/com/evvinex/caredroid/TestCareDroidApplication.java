package com.evvinex.caredroid;

import com.evvinex.caredroid.careapp.content.Content;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * The app's Application for tests (robolectric.properties names it). Robolectric creates the
 * Application again for every test in one class loader, while Android starts each run in a fresh
 * process: so the one-per-process objects that the previous test's app made (controllers, the
 * theme, the database and its helpers, the kept view models) are let go first, and each test starts as a new install.
 * Android also creates the app's content provider (which opens the database) before the
 * Application; Robolectric only when it is first asked for, so it is asked for first.
 */
public class TestCareDroidApplication extends CareDroidApplication {

    private static final String[] PER_PROCESS = {
            "com.evvinex.caredroid.CareDroidTheme",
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
    };

    @Override
    public void onCreate() {
        // The kept view models are let go first: clearing them still reads the old database.
        androidx.lifecycle.PersistentViewModelProvider.INSTANCE.clear();
        try {
            for (String name : PER_PROCESS) {
                Class<?> type = Class.forName(name);
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            Field helpers = Class.forName("com.evvinex.caredroid.careapp.content.DatabaseManager").getDeclaredField("helpers");
            helpers.setAccessible(true);
            ((List<?>) helpers.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        try {
            Content.get();
        } catch (IllegalStateException notCreatedYet) {
            getContentResolver().acquireContentProviderClient("com.walmart.caredroid.content").close();
        }
        super.onCreate();
    }
}
