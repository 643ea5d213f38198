/*
 * Reports each start and stop of its subclasses to Analytics and to ApplicationController's
 * foreground tracking. Starts are reported after the framework's onStart and stops before its
 * onStop, so the reports bracket the period the activity is visible.
 */
package com.evvinex.caredroid.careapp.ui.activity

import androidx.appcompat.app.AppCompatActivity
import com.evvinex.caredroid.careapp.controller.ApplicationController
import com.evvinex.caredroid.careapp.ui.analytics.Analytics

/**
 * An activity outside the module shells (the launcher) that is still counted, as BaseActivity
 * counts its own, by Analytics and by ApplicationController's foreground tracking.
 */
abstract class TrackedActivity : AppCompatActivity() {

    override fun onStart() {
        super.onStart()
        Analytics.getInstance().onActivityStart()
        ApplicationController.getInstance().onActivityStart(this)
    }

    override fun onStop() {
        Analytics.getInstance().onActivityStop()
        ApplicationController.getInstance().onActivityStop(this)
        super.onStop()
    }
}
