/*
 * Gates app startup: it records how the app was opened for analytics, may hand off once to an
 * external migration activity, and then checks database health and session state on a dedicated
 * background coroutine before routing onward. determineNextStep is the entry point; its recovery
 * and sync helpers return a SyncOutcome that performNextStep turns into opening the main shell, a
 * forced sign-out, or a retry/exit dialog. Work from the background job switches to UI_DISPATCHER
 * with withContext for any UI change. The progress dialog is shared state guarded by the
 * companion's sDialogLock. When migration is launched, determineNextStep waits until
 * onActivityResult has stored or cleared the returned credentials.
 */
package com.evvinex.caredroid.careapp.ui.activity

import android.app.Activity
import android.app.ProgressDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SyncResult
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.transition.isPresent
import androidx.transition.longToast
import androidx.transition.remove
import androidx.transition.whenLoggable
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.CareDroidException
import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.analytics.AnalyticsDelegate
import com.evvinex.caredroid.analytics.AnalyticsEvent
import com.evvinex.caredroid.auth.pref.PreAuthCredentialHelper
import com.evvinex.caredroid.careapp.content.EvviNexDatabaseHelper
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.DatabaseReconciliation
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.service.AccountServiceHelper
import com.evvinex.caredroid.careapp.service.api.SessionApi
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException
import com.evvinex.caredroid.careapp.service.executor.exception.NoNetworkException
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException
import com.evvinex.caredroid.careapp.service.executor.exception.UnauthorizedException
import com.evvinex.caredroid.careapp.service.notification.AlertManager
import com.evvinex.caredroid.careapp.service.notification.NotificationManagerExt
import com.evvinex.caredroid.careapp.service.notification.alarms.Alarm
import com.evvinex.caredroid.careapp.service.sync.SyncAdapter
import com.evvinex.caredroid.careapp.service.sync.SyncHelperMain
import com.evvinex.caredroid.careapp.service.sync.SyncService
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.components.ComponentAlertDialogBuilder
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri
import com.evvinex.caredroid.careapp.ui.utils.UiUtils
import com.evvinex.caredroid.careapp.utils.IntentUtils
import com.evvinex.caredroid.careapp.utils.PlatformUtils
import com.evvinex.caredroid.ktx.UI_DISPATCHER
import com.evvinex.caredroid.networksupport.NetworkController
import com.evvinex.caredroid.sharedpref.ManagedSharedPreferences
import com.evvinex.caredroid.utils.PairCompat
import com.walmart.caredroid.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

public class LandingActivity : TrackedActivity() {

    /**
     * Holds the most recently launched step coroutine so onDestroy can cancel it and stop pending
     * work against a finished activity.
     */
    private var job: Job? = null
    /**
     * Becomes true once migration is launched. It is saved in onSaveInstanceState and restored in
     * onCreate, so a recreated activity neither relaunches migration nor starts the step sequence
     * while that result is pending.
     */
    private var migrationRequested: Boolean = false
    /**
     * One reusable dialog: showProgress creates it lazily and hideProgress dismisses it and nulls
     * it, both under sDialogLock.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * True when DatabaseReconciliation still lists at least one faulty table from an earlier
     * check.
     */
    private fun databaseCorrupt(): Boolean = !DatabaseReconciliation.getFaultyTables().isEmpty()

    private fun debugLog(message: String) {
        whenLoggable("CZDb", message)
    }

    /**
     * The checks run in a fixed order: upgrade, corruption recovery, upgrade-failure recovery,
     * then session validation. Each earlier branch returns from the coroutine, so only one path
     * reaches performNextStep or forceSignOut per run.
     */
    fun determineNextStep() {
        whenLoggable("CZDb", "determineNextStep(), starting single thread context")
        // Each call builds a fresh one-thread dispatcher, which keeps the database and sync work
        // off the main thread and runs it in sequence within the run.
        Executors.newFixedThreadPool(1).asCoroutineDispatcher().also { dispatcher ->
            job = CoroutineScope(dispatcher).launch {
                // Runs before the checks below, so those checks see the database as it stands
                // after any upgrade attempt.
                EvviNexDatabaseHelper.getInstance().startDatabaseUpgradeIfNeeded()
                if (databaseCorrupt()) {
                    debugLog("databaseCorrupt() -> true, corruption occurred previously")
                    // Corruption path: record that reconciliation is required, delete the database
                    // dependencies, then try a sync to rebuild the data.
                    SessionController.getInstance()
                            .onDatabaseReconciliationRequired(CareDroidException.convert(IllegalStateException("Tables were not valid when starting app.")))
                    SessionApi.deleteDatabaseDependencies(applicationContext)
                    // return@launch inside also ends the coroutine, so the session checks below
                    // never run after a recovery attempt.
                    handleDataRestoration().also { outcome ->
                        performNextStep(outcome)
                        return@launch
                    }
                }
                // After an earlier upgrade failure, a resync runs without deleting anything;
                // handleDataRestoration clears the failure only when that sync succeeds.
                if (SessionController.getInstance().isDatabaseUpgradeFailure()) {
                    debugLog("databaseUpdateFailed() -> true, update failure occurred previously")
                    handleDataRestoration().also { outcome ->
                        performNextStep(outcome)
                        return@launch
                    }
                }
                // Counts the Person rows. A count of zero alongside an active, valid session means
                // the session has no local data behind it.
                val countOf: Long = Content.get().getBaseDao(Person::class.java).queryBuilder().countOf()
                SessionController.getInstance().isSessionActive().also { sessionActive ->
                    val sessionInvalid: Boolean = SessionController.getInstance().isSessionInvalid()
                    val hasMismatchAccounts: Boolean = SessionController.getInstance().hasMismatchAccounts(applicationContext)
                    whenLoggable("CZDb", "Validating session state()" + "\nPerson count:" + countOf + "\nSession active: " + sessionActive + "\nSession invalid: " + sessionInvalid + "\nHas mismatch accounts: " + hasMismatchAccounts.toString())
                    // Mismatching accounts, or an active valid session without any person data, require a sign out
                    if (hasMismatchAccounts || countOf == 0L && sessionActive && !sessionInvalid) {
                        debugLog("sessionCleanseRequired() -> true")
                        withContext(UI_DISPATCHER) {showProgress(R.string.message_signing_out)}
                        // forceSignOut restarts the activity itself, so no outcome is passed to
                        // performNextStep here.
                        forceSignOut(SignOutReason.SESSION_CHECK_FAILED, Exception("Session cleanse is required."))
                        return@launch
                    }
                    debugLog("Good state, start the app, might need to sync")
                    // Healthy state: a sync runs only if a forced startup sync is pending, and the
                    // result decides the route.
                    startSyncIfNeeded().also { outcome ->
                        performNextStep(outcome)
                    }
                }
            }
        }
    }

    /**
     * Signs out and restarts at the landing screen: shows a toast and progress on the UI thread,
     * reports the reason, moves the sync adapter to its logged-out state, unauthenticates, then
     * starts the restart intent and finishes this instance.
     */
    private suspend fun forceSignOut(reason: SignOutReason, e: Exception?) {
        withContext(UI_DISPATCHER) {
            this@LandingActivity.longToast(null, R.string.error_something_went_wrong_sign_in_again)
            showProgress(R.string.message_signing_out)
        }
        // An UnauthorizedException is not reported. Any other cause is reported, including a null
        // e.
        if (e !is UnauthorizedException) {
            CareDroidBugReport.report(IllegalStateException("Forced sign out -> ".plus(reason.name).plus('\n'), e))
        }
        SyncService.enforceState(SyncAdapter.EnforceState.ENFORCE_LOG_OUT)
        SessionApi.unauthenticate(applicationContext, "LandingActivity")
        withContext(UI_DISPATCHER) {
            hideProgress()
            IntentUtils.createRestartAppIntent(this@LandingActivity, LandingActivity::class.java, false).also { intent ->
                startActivity(intent)
                finish()
            }
        }
    }

    /**
     * Recovery sync shared by the corruption path and the upgrade-failure path. The upgrade is
     * marked reconciled only on success. For example, with no active session no sync runs, the
     * outcome is still success, and the mark is applied.
     */
    private suspend fun handleDataRestoration(): SyncOutcome {
        whenLoggable("CZDb", "handleDatabaseReconciliation()")
        return startSyncIfNeeded().also { outcome ->
            if (outcome.success) {
                SessionController.getInstance().onDatabaseUpgradeReconciled()
            }
        }
    }

    /**
     * Does nothing when no dialog exists, which lets onDestroy and performNextStep call it without
     * checking first.
     */
    private fun hideProgress() {
        synchronized(sDialogLock) {
            if (progressDialog != null) {
                progressDialog!!.dismiss()
                progressDialog = null
            }
        }
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Result of the migration activity
        if (requestCode == 1000) {
            // A missing intent or a missing extra becomes an empty string.
            val token: String = intent?.getStringExtra("token") ?: ""
            val email: String = intent?.getStringExtra("email") ?: ""
            // Both values must be present to be saved. If either is missing, the two stored
            // preference keys are removed, so a half pair is never kept from this result.
            if (token.isPresent() and email.isPresent()) {
                PreAuthCredentialHelper.saveEvviNexEmail(email)
                PreAuthCredentialHelper.saveEvviNexToken(token)
            } else {
                val preferences: ManagedSharedPreferences = PreAuthCredentialHelper
                preferences.prefs.remove("evvinex_auth_token")
                preferences.prefs.remove("evvinex_email")
            }
            // When migration was launched, the step sequence starts here instead of in onCreate,
            // whatever the result was.
            determineNextStep()
        }
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored true value keeps a recreated activity from launching migration a second time.
        migrationRequested = savedInstanceState?.getBoolean("migration_requested", false) ?: false
        UiUtils.applyStatusBarBackground(window, CareDroidTheme.getInstance().getDefaultTheme().mStatusBarColor)
        setContentView(R.layout.activity_landing)
        SessionController.getInstance().resetClientVersionIfNeeded(PlatformUtils.getVersionCode(this))
        // Clears any module source left from an earlier session before this launch intent is
        // inspected.
        Analytics.getInstance().also {
            analytics -> analytics.mSessionModuleSource = ""
        }
        // Decides how the app was opened. A source=notification query gives "Local notification",
        // the evvinex scheme gives "Link", an alarm extra gives "Local notification", and
        // anything else gives "Icon".
        val wasOpenedBy: String =
                if (getIntent() != null) {
                    val data: Uri? = getIntent().data
                    if (data != null) {
                        val sources: List<String>? = data.getQueryParameters("source")
                        if (sources != null && (sources.contains("notification") || sources.contains("notification"))) {
                            // A module source applies only to launches from a notification link;
                            // an empty value leaves the cleared source in place.
                            val sessionModuleSource: String? = data.getQueryParameter("Session module source")
                            if (!TextUtils.isEmpty(sessionModuleSource)) {
                                Analytics.getInstance().mSessionModuleSource = sessionModuleSource
                            }
                            "Local notification"
                        } else if (TextUtils.equals(data.scheme, "evvinex")) "Link" else "Icon"
                    } else
                        if (getIntent().hasExtra("com.walmart.caredroid.intent.alert.action.extra.alarm")) "Local notification" else "Icon"
                } else
                    "Icon"
        Analytics.getInstance().mSessionSource = wasOpenedBy
        Analytics.getInstance().registerSessionSuperProperties()
        // A referrer query parameter overrides the stored session referrer; without one the
        // referrer stays unchanged.
        getIntent()?.data?.getQueryParameter("referrer").also {
            referrer ->
            if (referrer != null) {
                Analytics.getInstance().mSessionReferrer = referrer
            }
        }
        (getIntent() != null && getIntent().hasExtra("com.walmart.caredroid.intent.alert.action.extra.alarm")).also {
            isAlarmOpenedActivity ->
            if (isAlarmOpenedActivity) {
                // When an alarm opened the activity, the alarm carried in the extra is
                // deserialized and handed to AlertManager.cancel.
                Alarm.deserialize(getIntent().getStringExtra("com.walmart.caredroid.intent.alert.action.extra.alarm")).also {
                    alarm ->
                    AlertManager.get().cancel(alarm)
                }
            }
        }
        // Looks up the migration activity in another package by its explicit component name.
        ComponentName("com.evvinex.caredroid.careapp.medications",
                "com.evvinex.caredroid.careapp.ui.activity.MigrationActivity").also { name ->
            Intent().also { mainShellIntent ->
                mainShellIntent.component = name
                // For example, on a first create with that component installed, the flag turns
                // true, migration launches, and determineNextStep waits for onActivityResult.
                // After rotation the restored true flag skips both steps. Without the component,
                // startup goes straight to determineNextStep.
                if (!migrationRequested && packageManager.queryIntentActivities(mainShellIntent, 0).isNotEmpty()) {
                    migrationRequested = true
                    startActivityForResult(mainShellIntent, 1000)
                }
                if (!migrationRequested) {
                    determineNextStep()
                }
            }
        }
    }

    protected override fun onDestroy() {
        // Dismissing before teardown avoids leaking the dialog's window, and cancelling the job
        // stops any step still in flight.
        hideProgress()
        whenLoggable("CZDb", "onDestroy(), cancel job")
        job?.cancel()
        super.onDestroy()
    }

    protected override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("migration_requested", migrationRequested)
    }

    /**
     * Routes a SyncOutcome by its exception type. A null exception opens the main shell on the UI
     * thread. UnauthorizedException and any unlisted type force a sign-out; an
     * IllegalStateException, for example, falls to else. NoNetworkException, ClientException and
     * ServerException show the retry/exit dialog instead.
     */
    private suspend fun performNextStep(outcome: SyncOutcome) {
        when (outcome.exception) {
            null -> withContext(UI_DISPATCHER) {
                hideProgress()
                val analytics: Analytics = Analytics.getInstance()
                // A missing key defaults to true and counts as the very first start. The flag is
                // committed false before tracking, so the event fires once.
                if (analytics.mPrefs.getBoolean("veryFirstActivityStart", true)) {
                    analytics.mPrefs.edit().putBoolean("veryFirstActivityStart", false).commit()
                    // The first-launch event and tracking code are recorded only when no session
                    // is active.
                    if (!SessionController.getInstance().isSessionActive()) {
                        analytics.mPrefs.edit().putString("firstLaunchTrackingCode", analytics.getLocalTrackingId()).commit()
                        AnalyticsEvent.Builder().mEvent.also { event: AnalyticsEvent ->
                            event.mTitle = "First-time launch"
                            try {
                                val installTimeMillis: Long = PlatformUtils.getFirstInstallTime(analytics.mContext)
                                // Both values come from the same install time and convert
                                // truncates. For example, 150000 ms since install gives 2 minutes
                                // and 150 seconds.
                                val timeSinceInstallInMinutes: Long = TimeUnit.MINUTES.convert(System.currentTimeMillis() - installTimeMillis, TimeUnit.MILLISECONDS)
                                val timeSinceInstallInSeconds: Long = TimeUnit.SECONDS.convert(System.currentTimeMillis() - installTimeMillis, TimeUnit.MILLISECONDS)
                                AnalyticsDelegate.INSTANCE.analyticsTracker.put(event.mProperties, "Time since install", timeSinceInstallInMinutes)
                                AnalyticsDelegate.INSTANCE.analyticsTracker.put(event.mProperties, "Time since install in seconds", timeSinceInstallInSeconds)
                            } catch (exception: Exception) {
                                CareDroidBugReport.report("Failed to set time since install", exception)
                            }
                            if (TextUtils.isEmpty(event.mTitle)) {
                                throw IllegalStateException("Event must have a title set")
                            }
                            analytics.trackEvent(event)
                        }
                    }
                }
                var resolvedActivity: ResolvedActivity = ResolvedActivity.MAIN_SHELL
                // The main shell intent carries this activity's data URI and, further down, all of
                // its extras, so deep links and notification details pass through.
                var resolvedIntent: Intent = MainShellActivity.createOpenMainIntent(this@LandingActivity)
                val data: Uri? = getIntent().data
                resolvedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                resolvedIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                resolvedIntent.data = data
                val shouldTrackNotification: Boolean = resolvedIntent.getBooleanExtra(NotificationManagerExt.EXTRA_TRACK_NOTIFICATION_VIEWED, false)
                if (shouldTrackNotification) {
                    JSONObject().also { props ->
                        try {
                            val source: String? = resolvedIntent.getStringExtra(NotificationManagerExt.EXTRA_NOTIFICATION_VIEWED_SOURCE)
                            props.put("Source", source)
                            val uri: Uri? = resolvedIntent.data
                            // Only a URI that ModuleCiUri accepts adds its UTM pairs; each key is
                            // cast to String and its value is stored as it is.
                            if (ModuleCiUri.isValid(uri)) {
                                ModuleCiUri.getUtmProperties(uri).iterator().forEach {
                                    val newKey: PairCompat<*, *> = it
                                    props.put(newKey.first as String, newKey.second)
                                }
                            }
                            props.put("Type", resolvedIntent.getStringExtra(NotificationManagerExt.EXTRA_NOTIFICATION_VIEWED_TYPE))
                            Analytics.getInstance().trackEvent("Notification", props)
                        } catch (exception: JSONException) {
                            CareDroidBugReport.report(IllegalStateException(exception))
                        }
                    }
                }
                val extras: Bundle? = getIntent().extras
                if (extras != null) {
                    resolvedIntent.putExtras(extras)
                }
                startActivity(resolvedIntent)
                // Finishing after launch removes the landing screen, so Back from the main shell
                // does not return here.
                finish()
            }
            is UnauthorizedException -> forceSignOut(SignOutReason.UNAUTHORIZED, outcome.exception)
            is NoNetworkException -> showNetworkResolutionDialog()
            is ClientException -> showNetworkResolutionDialog()
            is ServerException -> showNetworkResolutionDialog()
            else -> forceSignOut(SignOutReason.UNKNOWN_SYNC_ERROR, outcome.exception)
        }

    }

    /**
     * The dialog cannot be cancelled, so the user must pick Retry, which reruns determineNextStep,
     * or Exit, which finishes the activity.
     */
    private suspend fun showNetworkResolutionDialog() {
        withContext(UI_DISPATCHER) {
            ComponentAlertDialogBuilder(this@LandingActivity).also { builder ->
                builder.setCancelable(false)
                builder.setTitle(R.string.landing_activity_sync_resolution_title)
                builder.setIcon(R.drawable.ic_owl_icon)
                builder.setMessage(R.string.landing_activity_sync_resolution_message)
                builder.setPositiveButton(R.string.landing_activity_sync_resolution_retry_btn, DialogClickListener(DialogClickListener.Action.RETRY, this@LandingActivity))
                builder.setNegativeButton(R.string.landing_activity_sync_resolution_exit_btn, DialogClickListener(DialogClickListener.Action.EXIT, this@LandingActivity))
                builder.show()
            }
        }
    }

    /**
     * Reuses one dialog and only updates its text, so consecutive calls never stack dialogs. The
     * dialog cannot be cancelled while work runs. Callers on the background job wrap this in
     * withContext(UI_DISPATCHER).
     */
    private fun showProgress(message: Int) {
        synchronized(sDialogLock) {
            if (progressDialog == null) {
                progressDialog = ProgressDialog(this@LandingActivity)
            }
            progressDialog!!.setMessage(getString(message))
            progressDialog!!.setCancelable(false)
            progressDialog!!.show()
        }
    }

    /**
     * Runs the sync on the caller's thread. When offline it returns a NoNetworkException outcome
     * without trying. Any exception from the sync becomes the outcome instead of propagating. The
     * forced startup sync type is reset only after a successful sync.
     */
    private fun startSync(parameters: SyncParameters): SyncOutcome {
        return if (NetworkController.getInstance().isOnline()) {
            try {
                SyncHelperMain(applicationContext, SessionController.getInstance().getSession(), parameters, SyncResult()).start()
                AccountServiceHelper.resetForceSyncOnStartupType(applicationContext)
                SyncOutcome(null)
            } catch (e: Exception) {
                SyncOutcome(e)
            }
        } else {
            SyncOutcome(NoNetworkException())
        }
    }

    /**
     * Runs a forced sync only when one is pending, and only while holding the session lock. No
     * active session, a failed lock, or no pending request all give a success outcome with no
     * sync.
     */
    private suspend fun startSyncIfNeeded(): SyncOutcome {
        var failure: Exception? = null
        try {
            if (SessionController.getInstance().isSessionActive()) {
                SessionController.getInstance().lockSession("LandingActivity").also { lockAcquired: Boolean ->
                    if (lockAcquired) {
                        try {
                            val session: Session = SessionController.getInstance().getSession()
                            whenLoggable("CZDb", "startSyncIfNeeded()")
                            val forceSyncByUserContentType: Boolean = syncParams()?.mForceSyncUserByContentType ?: false
                            val databaseUpdateFailure: Boolean = SessionController.getInstance().isDatabaseUpgradeFailure()
                            val forceSyncByUserPrefetch: Boolean = syncParams()?.mForceSyncUserByPrefetch ?: false
                            // A prefetch request or an earlier upgrade failure selects
                            // FULL_BY_USER_PREFETCH; otherwise a content-type request selects
                            // FULL_BY_USER with the stored content types. For example, prefetch
                            // false, upgrade failure true and content-type true gives
                            // FULL_BY_USER_PREFETCH, and the content types are ignored.
                            val params: SyncParameters? = if (forceSyncByUserPrefetch or databaseUpdateFailure)
                                SyncParameters.create(SyncParameters.Strategy.FULL_BY_USER_PREFETCH)
                            else
                                if (forceSyncByUserContentType)
                                    SyncParameters.create(SyncParameters.Strategy.FULL_BY_USER).also { created ->
                                        syncParams()?.let { created.setContentTypes(it.mContentTypes) }
                                    } else null
                            if (params != null) {
                                whenLoggable("CZDb", "Syncing for content types: ".plus(session))
                                withContext(UI_DISPATCHER) {showProgress(R.string.message_db_update_requiring_sync)}
                                // Returning still runs the finally block, so the lock is released.
                                // startSync wraps its own exceptions, so they do not reach the
                                // catch below.
                                return startSync(params)
                            }
                        } catch (exception: Exception) {
                            whenLoggable("CZDb", "Caught exception in runWithSafeSessionCheck() - $exception")
                            failure = exception
                        } finally {
                            whenLoggable("CZDb", "Running finally block in runWithSafeSessionCheck() - $failure")
                            // Once the lock is acquired, it is released on every path, including
                            // an early return and an exception.
                            SessionController.getInstance().unlockSession()
                        }
                    }
                }
            }
        } catch (exception: Exception) {
            // Keeps the first failure recorded. Errors from isSessionActive, lockSession or
            // unlockSession land here.
            if (failure == null) {
                failure = exception
            }
        }
        val exception: Exception? = failure
        if (exception != null) {
            whenLoggable("CZDb", "onFailure() - $exception")
            // On the JVM, kotlinx's CancellationException is an alias of this class. A job
            // cancelled in onDestroy therefore propagates without a bug report or sign-out.
            if (exception is CancellationException) {
                throw exception
            }
            whenLoggable("CZDb", "handleUnexpectedError() - ".plus(exception).toString())
            CareDroidBugReport.report("handleUnexpectedError()", exception)

            SessionController.logSessionState(exception)
            // On failure the forced startup sync type is also reset, so the stored request does
            // not remain after a failed attempt.
            AccountServiceHelper.resetForceSyncOnStartupType(applicationContext)
            return SyncOutcome(exception)
        }
        return SyncOutcome(null)
    }

    /**
     * Read fresh at each use. A null result means no forced sync is pending, which the ?: false
     * defaults cover.
     */
    private fun syncParams(): AccountServiceHelper.ForceSyncOnStartupParameters? =
            AccountServiceHelper.getForceSyncOnStartupType(applicationContext)

    enum class ResolvedActivity {
        MAIN_SHELL,
        IGNORE
    }

    /**
     * The chosen name is embedded in the bug report text built by forceSignOut.
     */
    enum class SignOutReason {
        SESSION_CHECK_FAILED,
        UNAUTHORIZED,
        UNKNOWN_SYNC_ERROR,
        EXCEPTION_OCCURRED
    }

    /**
     * success is fixed at construction from whether exception is null. The init block logs a
     * summary chosen by exception type.
     */
    class SyncOutcome(val exception: Exception? = null) {
        val success: Boolean = exception == null

        init {
            whenLoggable("CZDb", "Sync outcome - " + when (exception) {
                null -> "success"
                is UnauthorizedException -> "user is no longer authenticated"
                is NoNetworkException -> "offline"
                is ClientException -> "network issue: $exception"
                is ServerException -> "network issue: $exception"
                else -> "exception occurred: $exception"
            })
        }
    }

    companion object {
        @JvmField
        val TAG: String = LandingActivity::class.java.simpleName

        @JvmField
        val sDialogLock: Any = Any()

        @JvmStatic
        fun createOpenLandingIntent(fromActivity: Activity): Intent {
            val intent = Intent(fromActivity, LandingActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }

        @JvmStatic
        fun createRestartLandingIntent(context: Context): Intent =
                IntentUtils.createRestartAppIntent(context, LandingActivity::class.java, false)
    }
}
