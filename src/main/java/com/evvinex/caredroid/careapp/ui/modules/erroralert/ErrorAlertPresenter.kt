/*
 * Decides which error alert the module shows and handles its dismiss and call-to-action events.
 * refreshState reads ErrorAlertParameters from the module uri, then either shows the alert stored
 * on the singleton Settings row (in-app, no sign-out asked, not logging out and isTimeToAlert
 * true) or shows the alert carried in the parameters. errorAlertParameters is shared with
 * onViewEvent, so a view event relies on a refresh having assigned it first. Refreshes run when
 * the view lifecycle owner binds and after each complete, successful sync in the same session.
 */
package com.evvinex.caredroid.careapp.ui.modules.erroralert

import androidx.lifecycle.LifecycleOwner

import com.evvinex.caredroid.CareDroidException
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.events.sync.SyncEvent
import com.evvinex.caredroid.careapp.model.ErrorAlert
import com.evvinex.caredroid.careapp.model.Settings
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.utils.IntentUtils
import com.evvinex.caredroid.utils.DateUtils
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewEvent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

import java.util.TimeZone

import app.helpers.AppHelper

class ErrorAlertPresenter(
    val inapp: Boolean
): BaseCareDroidPresenter(true) {
    /**
     * Preference store holding the last dismiss timestamp under error_alert_dismiss_time, written
     * on an in-app dismiss and cleared on sign out.
     */
    private val settings = AppHelper.moduleSettingsFor(
        "excluded_user") as ErrorAlertLocalSettings
    private lateinit var errorAlertParameters: ErrorAlertParameters

    /**
     * The optional alert is used only when the module uri carries no parameters, becoming the
     * fallback ErrorAlertParameters with signOutAsked false.
     */
    private fun refreshState(providedErrorAlert: ErrorAlert? = null) {
        scopeFor(this, Dispatchers.Main).launch {
            withContext(Dispatchers.Default) {
                // Load parameters
                errorAlertParameters = ModuleUri.getParcelableArguments<ErrorAlertParameters>(
                    uri, ErrorAlertParameters.KEY)
                            ?: ErrorAlertParameters(providedErrorAlert, false)
                // Build view state
                if (inapp && !errorAlertParameters.signOutAsked
                        && !SessionController.getInstance().mIsLoggingOut
                        && isTimeToAlert()) {
                    // Show the error alert stored in the settings, if any
                    val builder = AppHelper.queryBuilderFor(Settings::class.java)
                    builder.where().eq("id", "singleton")
                    // Inside this branch settings is the queried Settings row, shadowing the
                    // preference store field; with no row or no stored alert, no state is pushed.
                    val settings = builder.queryForFirst() as Settings?
                    settings?.errorAlert?.let { errorAlert ->
                        errorAlertParameters.errorAlert = errorAlert
                        // The stored alert is also written into the parameters so that a later
                        // CtaAsked event opens its button URL.
                        pushState(ErrorAlertViewState.RenderErrorAlert(errorAlert, inapp))
                    }
                } else {
                    // Show the error alert given as parameter
                    errorAlertParameters.errorAlert?.let { errorAlert ->
                        pushState(ErrorAlertViewState.RenderErrorAlert(errorAlert, true))
                    }
                    // Clearing the whole store removes the dismiss time, so the next in-app
                    // refresh treats the alert as never dismissed.
                    if (errorAlertParameters.signOutAsked) {
                        // Forget the last dismiss time on sign out
                        settings.mPreferences.edit().clear().apply()
                    }
                }
            }
        }
    }

    /**
     * Whether the alert was never dismissed or was last dismissed before today.
     */
    private fun isTimeToAlert(): Boolean {
        val lastDismiss = settings.mPreferences.getString("error_alert_dismiss_time", null)
        return if (lastDismiss.isNullOrEmpty()) {
            true
        } else {
            // The deadline is the start of the day after the dismiss, in the default time zone: a
            // dismiss at 00:10 or at 23:50 on day D both allow the alert again only after 00:00 on
            // day D+1.
            val now = DateTime.now(DateTimeZone.forTimeZone(TimeZone.getDefault()))
            now.isAfter(DateUtils.getDateTimeFromTimestamp(
                lastDismiss,
                TimeZone.getDefault()
            ).plusDays(1).withTimeAtStartOfDay())
        }
    }

    /*
     * UI lifecycle
     */

    override fun onBindViewLifecycleOwner(owner: LifecycleOwner) {
        super.onBindViewLifecycleOwner(owner)
        refreshState()
    }

    /*
     * Events
     */

    @Subscribe
    fun onSyncFinishedChanged(event: SyncEvent) {
        // Only a successful sync that has reached progress 100 with no session change triggers a
        // refresh; failures and partial progress are ignored.
        if (CareDroidException.isSuccess(event.mResult)) {
            if (event.mProgress == 100) {
                val sessionController = SessionController.getInstance()
                if (!sessionController.isSessionChanged()) {
                    refreshState()
                }
            }
        }
    }

    /*
     * Events
     */

    override fun onViewEvent(event: ViewEvent) {
        if (event is ErrorAlertViewEvent.DismissAsked) {
            val activity = event.activity
            val moduleData = event.moduleData
            if (inapp) {
                // An in-app dismiss stores the current timestamp, which suppresses the alert until
                // the next day through isTimeToAlert, then closes the module through its callback;
                // when a sign-out was asked, dismissing signs the user out instead.
                if (!errorAlertParameters.signOutAsked) {
                    // Save current dismiss time
                    settings.mPreferences.edit()
                        .putString("error_alert_dismiss_time", DateUtils.getTimestampNow())
                        .apply()
                    AppHelper.sendEditCloseCancelled(moduleData.moduleCallback)
                } else {
                    // User chose to sign out
                    BaseActivity.signout(activity as BaseActivity)
                }
            } else {
                // Outside in-app mode the module just closes, without storing a dismiss time.
                AppHelper.sendEditCloseCancelled(moduleData.moduleCallback)
            }
        } else if (event is ErrorAlertViewEvent.CtaAsked) {
            val activity = event.activity
            errorAlertParameters.errorAlert?.let { errorAlert ->
                if (errorAlert.buttonUrl.isNotEmpty()) {
                    IntentUtils.launchBrowserIntent(activity, errorAlert.buttonUrl)
                }
            }
        }
    }
}
