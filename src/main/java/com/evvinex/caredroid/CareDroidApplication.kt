/*
 * Runs once per process on the main thread, before any activity. It first sets up the crash
 * reporter and the global context holders, so everything created afterwards can report errors and
 * reach the application. It then builds the controllers, the formatter, analytics, the module and
 * tracking registries, the units preferences and the shared image loader. ApplicationController
 * receives this object as its callback, so the four empty overrides below receive its events. The
 * class is open, so a subclass can fill them in.
 */
package com.evvinex.caredroid

import android.app.Activity
import android.app.Application
import androidx.transition.sPrefs
import androidx.transition.with
import com.bugsnag.android.Bugsnag
import com.evvinex.caredroid.careapp.DebugPrefs
import com.evvinex.caredroid.careapp.controller.ApplicationController
import com.evvinex.caredroid.careapp.controller.LinksController
import com.evvinex.caredroid.careapp.controller.MetricsController
import com.evvinex.caredroid.careapp.controller.OnboardingController
import com.evvinex.caredroid.careapp.controller.PushNotificationController
import com.evvinex.caredroid.careapp.controller.ReferralController
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.controller.SettingsController
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.walmart.caredroid.R
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider
import com.evvinex.caredroid.careapp.ui.modules.flow.web.WebFlowViewController
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry
import com.evvinex.caredroid.careapp.ui.utils.Formatter
import com.evvinex.caredroid.networksupport.NetworkController
import com.evvinex.caredroid.sharedpref.ManagedSharedPreferences

/**
 * The app's Application. Creates at start the app-wide singletons whose getInstance throws until
 * they exist, in the order they read each other, and hears ApplicationController's install and
 * foreground callbacks. The database is opened by CareAppProvider, which Android creates first.
 */
open class CareDroidApplication : Application(), ApplicationController.Callback {

    override fun onCreate() {
        super.onCreate()
        // Started first, so failures in the rest of onCreate can be reported.
        Bugsnag.init(this)
        ContextHolder.application = this
        ManagedSharedPreferences.context = this
        // The context and the sanitizer preferences file are both set before anything later in
        // onCreate touches managed preferences.
        ManagedSharedPreferences.sanitizerPref = getSharedPreferences("managed_prefs_sanitizer", MODE_PRIVATE)
        CareDroidTheme.createInstance(this)
        DebugPrefs.create(this)
        // this is passed twice: once as the context and once as the Callback whose hooks are
        // overridden below.
        ApplicationController.createInstance(this, this)
        NetworkController.createInstance(this)
        SettingsController.createInstance(this)
        SessionController.createInstance(this)
        // SessionController.getInstance() here depends on the line above, so moving HttpExecutor
        // earlier would break start-up.
        HttpExecutor.createInstance(this, SessionController.getInstance())
        MetricsController.createInstance(this)
        OnboardingController.createInstance(this)
        ReferralController.createInstance(this)
        LinksController.createInstance(this)
        PushNotificationController.createInstance(this)
        Formatter.CZFormatter.createInstance(this)
        // No analytics token ships with the app, so Analytics keeps its events local.
        Analytics.sWrapperInstance = Analytics(this, getString(R.string.mixpanel_token))
        ModulesProvider.createInstance(this)
        TrackingRegistry.createInstance(this)
        // The unit system chosen per measured quantity (metric or not), read and saved by the trackers.
        sPrefs = getSharedPreferences(CareDroidAuthorities.createPrefsConst("units"), MODE_PRIVATE)
        WebFlowViewController.createInstance(this)
        // The shared Picasso (avatars), which invalidate and load use without creating it.
        with(this)
    }

    /**
     * The install, update (with old and new versions), foreground and background events from
     * ApplicationController all have no effect here.
     */
    override fun onInstall() {}

    override fun onUpdate(from: Int, to: Int) {}

    override fun onAppForegrounded(activity: Activity) {}

    override fun onAppBackgrounded(activity: Activity) {}
}
