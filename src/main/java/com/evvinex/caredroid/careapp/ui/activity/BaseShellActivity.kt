/*
 * Base activity for shell screens that keeps track of the selected person, routes incoming URIs to
 * modules or the browser, and confirms sign-out. A loader queries the people list, and
 * onLoadFinished picks the selected person and hands it to onCurrentSelectedPersonLoaded, which
 * saves the selection, starts a sync and then handles pending invitation tokens. Intent URIs
 * arrive through onPostCreate or onNewIntent, and an intent timestamp kept in saved state stops
 * the same intent from being handled twice. A sign_out action first runs CheckSyncPending as a
 * content operation, and the matching ContentOperationEvent opens the confirmation dialog. Session
 * callbacks send the user to the landing screen, the auth module or an auth-free pending module.
 */
package com.evvinex.caredroid.careapp.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.media.MediaDescriptionCompatApi21
import android.text.TextUtils
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.transition.remove
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.CareDroidException
import com.evvinex.caredroid.CareDroidToast
import com.evvinex.caredroid.analytics.AnalyticsProperty
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.loader.LoaderResult
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader
import com.evvinex.caredroid.careapp.controller.AppsFlyerController
import com.evvinex.caredroid.careapp.controller.MetricsController
import com.evvinex.caredroid.careapp.controller.OnboardingController
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.controller.SettingsController
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent
import com.evvinex.caredroid.careapp.events.sync.BelovedsSyncEvent
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.ScanSessionTransfer
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.model.dao.ScanSessionTransferDao
import com.evvinex.caredroid.careapp.service.sync.SyncService
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.adapter.BelovedsAdapter
import com.evvinex.caredroid.careapp.ui.common.postprocessors.BelovedsPostProcessor
import com.evvinex.caredroid.careapp.ui.components.ComponentAlertDialogBuilder
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.OnboardingFlowResolver
import com.evvinex.caredroid.careapp.ui.modules.share.invitation.accept.AcceptInvitationPrefs
import com.evvinex.caredroid.careapp.ui.modules.share.invitation.approve.ApproveInvitationPrefs
import com.evvinex.caredroid.careapp.utils.IntentUtils
import com.evvinex.caredroid.networksupport.NetworkController
import com.evvinex.caredroid.session.SessionChangeCallback
import com.evvinex.caredroid.utils.RunnableExt
import com.j256.ormlite.stmt.PreparedQuery
import com.squareup.otto.Subscribe
import com.walmart.caredroid.R

/**
 * Base activity extended by all shell activities where interaction happens mostly through
 * fragments.
 */
abstract class BaseShellActivity : BaseActivity(), LoaderManager.LoaderCallbacks<Any>, ModuleCallback, SessionChangeCallback {

    //<editor-fold desc="Fields">
    /**
     * Pending URI usually coming from notifications and/or deeplinks
     */
    var mPendingUri: Uri? = null
    /**
     * Current selected person
     */
    var mCurrentPerson: Person? = null
    /**
     * Current selected Beloved identifier
     */
    var mCurrentPersonId: Long = 0
    /**
     * See [com.evvinex.caredroid.careapp.content.loader.OrmliteLoader]
     */
    var mBelovedsQuery: PreparedQuery<Person>? = null
    /**
     * The Intent timestamp used to determine if an Intent was already consumed or not
     */
    var mConsumedIntentTimestamp: Long = 0
    /**
     * Object used for a custom query executed to check for a sync pending at signout time.
     */
    var mSignoutCheckSyncPending = CheckSyncPending()
    /**
     * Flag raised so that onboarding is not automatically launched more than once.
     */
    var mOnboardingLaunched: Boolean = false
    //</editor-fold>

    fun handlePendingInvitation(): Boolean {
        // Accept tokens take priority: the approval token is read and cleared only when no accept
        // token was found, so otherwise it stays stored for a later call. Returns true when either
        // kind of token started a module action.
        var entered = false
        val acceptInvitationPrefs = AcceptInvitationPrefs
        val token = acceptInvitationPrefs.prefs.getString("pending_token", null)
        // The token is removed right after reading so each stored invitation triggers its action
        // at most once, even if this method runs again on the next person load.
        acceptInvitationPrefs.prefs.remove("pending_token")
        entered = !TextUtils.isEmpty(token)
        if (entered) run {
            val queryBuilder = ModuleUri.performActionEdit()
            queryBuilder.mBuilder.appendQueryParameter("token", token)
            queryBuilder.withBooleanArgument("already_accepted", true)
            onModuleActionAsked(queryBuilder.forEveryone().on("accept_invitation").build())
        }

        if (!entered) {
            val approveInvitationPrefs = ApproveInvitationPrefs
            val approvalToken = approveInvitationPrefs.prefs.getString("pending_token", null)
            approveInvitationPrefs.prefs.remove("pending_token")
            val active = !TextUtils.isEmpty(approvalToken)
            if (active) {
                val queryBuilder = ModuleUri.performActionEdit()
                queryBuilder.mBuilder.appendQueryParameter("token", approvalToken)
                onModuleActionAsked(queryBuilder.forEveryone().on("approve_invitation").build())
            }
            entered = active
        }
        return entered
    }

    /**
     * Called when a **pending** uri (from notification, deeplink or other) has been retrieved from
     * the Activity.

     * @param uri the Android Uri to handle
     */
    fun handlePendingUriFromIntent(uri: Uri) {
        // Stores the intent timestamp as consumed and clears the intent data, so onPostCreate
        // after a recreation does not handle this URI again.
        val i = intent
        if (i.hasExtra(KEY_INTENT_TIMESTAMP)) {
            mConsumedIntentTimestamp = i.getLongExtra(KEY_INTENT_TIMESTAMP, 0)
        }
        i.data = null
        setIntent(i)

        navigateToUri(uri)
        mPendingUri = uri
        // A module URI for the home entity that names a different person switches the selection
        // and reloads the person list, so onLoadFinished picks that person instead of the previous
        // one.
        if (ModuleUri.isModuleUri(uri)) {
            if (TextUtils.equals(ModuleUri.getEntityName(uri), "home")) {
                val possibleId = ModuleUri.getPersonId(uri)
                if (possibleId != mCurrentPersonId) {
                    mCurrentPersonId = possibleId
                    restartPersonLoader()
                }
            }
        }
    }

    /**
     * By default, just clear everything and open the Auth module
     */
    open fun launchAuthFlow() {
        // The request is built with session ensuring turned off, the same way onSessionInvalid
        // opens auth-free modules, and the shell then finishes so only the auth module remains.
        val queryBuilder = ModuleUri.performActionEdit()
        queryBuilder.withEnsureSession(false)
        onModuleActionAsked(queryBuilder.forEveryone().on("auth").build())
        finish()
    }

    /**
     * Navigate to a specific URI
     */
    open fun navigateToUri(uri: Uri) {
        // There are three routes: module URIs are dispatched directly, CI URIs are wrapped for a
        // person, and anything else is either turned into a community CI URI or opened in a
        // browser.
        if (ModuleUri.isModuleUri(uri)) {
            onModuleActionAsked(uri)
        } else if (ModuleCiUri.isValid(uri)) {
            var targetedBelovedIdentifier = mCurrentPersonId
            // Falls back to the persisted selection when no person has been loaded yet. If both
            // are 0 the CI URI is dropped without any action.
            if (targetedBelovedIdentifier == 0L) {
                targetedBelovedIdentifier = SettingsController.getInstance().currentPersonLocalId
            }
            if (targetedBelovedIdentifier != 0L) {
                val moduleUri = ModuleUri.performActionCiUri(uri.toString())
                onModuleActionAsked(moduleUri.forPerson(targetedBelovedIdentifier).build())
            }
        } else {
            var finalCareTeamUri = Uri.EMPTY
            // Example: a URI with host containing "community" and path /a/b becomes the CI URI
            // community/a/b, and it is used only if ModuleCiUri supports it.
            if (uri != Uri.EMPTY && uri.host?.contains("community") == true) {
                val queryBuilder = ModuleCiUri()
                queryBuilder.segment("community")
                for (u in uri.pathSegments) {
                    queryBuilder.segment(u)
                }
                val transformedUri = queryBuilder.build()
                if (ModuleCiUri.isSupported(transformedUri)) {
                    finalCareTeamUri = transformedUri
                }
            }
            if (finalCareTeamUri != Uri.EMPTY) {
                val moduleUri = ModuleUri.performActionCiUri(finalCareTeamUri.toString())
                onModuleActionAsked(moduleUri.forPerson(mCurrentPersonId).build())
            } else if (uri.host != AppsFlyerController.appContext.getString(R.string.appsflyer_onelink_host) && uri != Uri.EMPTY) {
                IntentUtils.launchBrowserIntent(this, uri.toString())
            }
        }
    }

    //<editor-fold desc="Lifecycle implementation">
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both invite screens return the new person's local id. A 0 means nobody was added, so the
        // selection stays as it was.
        if ((requestCode == InviteBelovedActivity.BELOVED_REQUEST_ID
                || requestCode == InviteCareSomeoneActivity.REQUEST_CARE_SOMEONE)
                && null != data) {
            val id = data.getLongExtra(InviteBaseActivity.EXTRA_PERSON_LOCAL_ID, 0L)
            if (id != 0L) {
                mCurrentPersonId = id
                restartPersonLoader()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the selection, consumed timestamp and onboarding flag come from the bundle
        // written in onSaveInstanceState. On a fresh start the selection comes from settings and
        // the app-open count is incremented.
        if (null != savedInstanceState) {
            mConsumedIntentTimestamp = savedInstanceState.getLong(KEY_INTENT_TIMESTAMP, 0)
            mCurrentPersonId = savedInstanceState.getLong(KEY_CURRENT_PERSON_ID)
            mOnboardingLaunched = savedInstanceState.getBoolean(KEY_ONBOARDING_LAUNCHED, false)
        } else {
            val settingsController = SettingsController.getInstance()
            mCurrentPersonId = settingsController.currentPersonLocalId
            mConsumedIntentTimestamp = 0
            mOnboardingLaunched = false

            settingsController.incrementAppOpenedCount()
        }
        // A failure while attaching host fragments is reported instead of thrown, so the loader
        // below is still started.
        try {
            attachHostFragments()
        } catch (e: Exception) {
            CareDroidBugReport.report(e.message, e)
        }

        // initialize current person loader
        mBelovedsQuery = BelovedsAdapter.prepareBelovedQuery()
        // The query is prepared before initLoader because onCreateLoader passes mBelovedsQuery to
        // the OrmliteLoader.
        LoaderManager.getInstance(this).initLoader(CURRENT_PERSON_LOADER_ID, null, this)

        val metrics = MetricsController.getInstance()
        if (metrics.isStarted(MetricsController.KEY_APP_LAUNCH)) {
            metrics.stop(MetricsController.KEY_APP_LAUNCH)
            Analytics.getInstance()!!
        }
    }

    /**
     * Only CURRENT_PERSON_LOADER_ID is served. Any other id throws, since this activity creates no
     * other loaders.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Any> = if (id == CURRENT_PERSON_LOADER_ID) {
        OrmliteLoader.createLoader(this, Person::class.java, mBelovedsQuery, BelovedsPostProcessor(), SessionController.getInstance()) as Loader<Any>
    } else {
        // The LoaderManager refuses a null loader with this same exception.
        throw IllegalArgumentException("Object returned from onCreateLoader must not be null")
    }

    /**
     * When a beloved (or self) has been loaded from the sources and
     * is determined to be the current viewed person (subject line), store it, load its profile
     * and request the pending syncs for it.
     *
     * @param person the loaded / current selected person
     */
    open fun onCurrentSelectedPersonLoaded(person: Person) {
        mCurrentPerson = person
        mCurrentPersonId = person.localId
        // Persisting the id means a later fresh onCreate starts on this person.
        SettingsController.getInstance().currentPersonLocalId = person.localId
        //Start Profile Loading
        MediaDescriptionCompatApi21.Builder.obtainCurrentPersonViewModel().loadFullPersonAndDispatchChanges(person.localId, 0, null)

        //Update Analytics Scope
        Analytics.getInstance()!!.enterScopeForBeloved(mCurrentPerson!!.id)
        try {
            // When requesting the sync marker throws, the catch block below falls back to a full
            // sync for this person, provided it has a local id.
            val isScheduled = SyncService.requestSyncPendingContentTypesForPersonOrEveryone(this, person)

            if (isScheduled) {
                val property: AnalyticsProperty = Analytics.builder().trace()
                property.customProperty("Name", "Full sync")
                property.customProperty("Type", "Foreground")
                property.trackEvent()
            }
            // A sync that is scheduled while offline cannot run yet, so the user is warned with an
            // alert toast.
            if (isScheduled && !NetworkController.getInstance().isOnline) {
                CareDroidToast(this,
                        getString(R.string.error_no_internet),
                        CareDroidToast.Style.ALERT, 0).show()
            }
        } catch (e: Exception) {
            if (person.localId != 0L) {
                val params = SyncParameters(SyncParameters.Strategy.FULL_FOR_PERSON)
                params.personId = person.localId
                SyncService.manualSync(this, params)
            }
            CareDroidBugReport.report("Failed to get sync marker. Perform a full sync on this person", e)
        }

        // Invitations run after the person is set up, so the invitation module action follows the
        // selection and sync requests.
        handlePendingInvitation()
    }

    @Subscribe
    open fun onCustomQueryFinished(event: ContentOperationEvent?) {
        // Every ContentOperationEvent reaches this subscriber, so only the sign-out check,
        // identified by its loader id, is handled here.
        if (event == null
                || event.mLoaderId != SIGNOUT_CHECK_SYNC_PENDING_LOADER_ID) {
            return
        }
        val message = StringBuilder()
        // mIsSyncInPending was set by CheckSyncPending.run during the content operation started in
        // onModuleActionAsked or onModuleResultAsked. When it is true, the warning message about a
        // pending med scan upload is shown.
        if (mSignoutCheckSyncPending.mIsSyncInPending) {
            message.append(getString(R.string.logging_out_confirmation_message_med_scan_upload_pending))
        } else {
            message.append(getString(R.string.logging_out_confirmation_message))
        }
        val builder = ComponentAlertDialogBuilder(this)
        // The dialog cannot be dismissed by touching outside or by back, so the user must choose
        // sign out or cancel.
        builder.setCancelable(false)
        builder.setTitle(R.string.logging_out_confirmation_title)
        builder.setMessage(message.toString())
        builder.setPositiveButton(R.string.logging_out_confirmation_sign_out_button) { dialog, which ->
            dialog.dismiss()
            startActivity(SignOutActivity.createIntent(this))
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            finish()
        }
        builder.setNegativeButton(R.string.logging_out_confirmation_cancel_button) { dialog, which -> dialog.dismiss() }
        builder.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes this activity from the session callbacks so SessionController no longer calls a
        // destroyed activity.
        SessionController.getInstance().mSessionCallbacks.remove(this)
    }

    override fun onLoadFinished(loader: Loader<Any>, data: Any) {
        val loaderResult = data as LoaderResult<*>
        if (loader.id == CURRENT_PERSON_LOADER_ID) {
            //triggered when beloved(s) are not loaded initially or reloaded
            val results = loaderResult.mPostProcessResult as List<Person>
            // Example: loaded ids [5, 9] with mCurrentPersonId 9 selects 9, while mCurrentPersonId
            // 7 selects 5, the first entry. An empty list goes to onNoPersonFound.
            if (!results.isEmpty()) {
                //pick up the right person (either the given id or the first one)
                var currentPerson: Person? = null
                for (p in results) {
                    if (p.localId == mCurrentPersonId) {
                        currentPerson = p
                        break
                    }
                }
                if (currentPerson == null) {
                    //if the currently selected id could not be found, get the first value
                    currentPerson = results[0]
                }
                //onCurrentSelectedPersonLoaded takes the latest localId from here
                onCurrentSelectedPersonLoaded(currentPerson!!)
            } else {
                onNoPersonFound()
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Any>) {
        //No-Op
    }

    /**
     * Checks for the Sign Out action and runs a custom query to determine if there is some
     * sync to be done at signout time.

     * @param uri the action uri
     */
    override fun onModuleActionAsked(uri: Uri) {
        // The base handling runs first. A sign_out action then only starts the pending-sync check,
        // and the confirmation dialog opens when its event arrives.
        super.onModuleActionAsked(uri)
        if (ModuleUri.containsAction(uri, "sign_out")) {
            Content.get().edit().perform(SIGNOUT_CHECK_SYNC_PENDING_LOADER_ID, mSignoutCheckSyncPending, null)
        }
    }

    /**
     * Check for Sign out to check if there's some sync to be done at signout time.
     */
    override fun onModuleResultAsked(uri: Uri?) {
        // Same sign-out check as onModuleActionAsked, but driven by the action parameters of a
        // result URI. A null parameter list skips it.
        val actions = ModuleUri.getActionParameters(uri)
        if (actions != null) {
            if (actions.size > 0 && actions.contains("sign_out")) {
                Content.get().edit().perform(SIGNOUT_CHECK_SYNC_PENDING_LOADER_ID, mSignoutCheckSyncPending, null)
            }
        }
        super.onModuleResultAsked(uri)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only intents carrying data, such as notification or deeplink URIs, are routed.
        // Extras-only intents are ignored.
        val notificationUri = intent?.data
        if (notificationUri != null) {
            handlePendingUriFromIntent(notificationUri)
        }
    }

    /**
     * If no person could be found, handle a pending invitation or, with an active session,
     * launch the onboarding flow once.
     */
    open fun onNoPersonFound() {
        // A pending invitation takes precedence over onboarding, and onboarding is considered only
        // while a session is active.
        if (!handlePendingInvitation()) {
            if (SessionController.getInstance().isSessionActive()) {
                OnboardingController.getInstance()!!
                if (!mOnboardingLaunched) {
                    val handler = Handler()
                    // Onboarding is posted with a 600 ms delay. Because the activity may be
                    // destroyed by then, isDestroyed is checked first, and the flag is set only
                    // when the flow actually starts.
                    handler.postDelayed({
                        if (!isDestroyed) {
                            mOnboardingLaunched = true
                            val queryBuilder = ModuleUri
                                    .performActionCiUri(OnboardingFlowResolver
                                            .generateOnboardingCiUri().toString())
                            onModuleActionAsked(queryBuilder.forEveryone().build())
                        }
                    }, 600)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Clearing on pause means a session invalidation after the activity leaves the foreground
        // finds no pending URI and opens auth.
        mPendingUri = null
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val intent = intent
        if (intent != null && intent.data != null) {
            val requestFulfilledState = intent.hasExtra(KEY_INTENT_TIMESTAMP)
            var hasBeenConsumed = false
            if (requestFulfilledState) {
                val lastConsumedTimestamp = intent.getLongExtra(KEY_INTENT_TIMESTAMP, 0)
                // Counts as consumed when the timestamp extra is 0 or equals the one restored from
                // saved state. Example: extra 1000 with mConsumedIntentTimestamp 1000 is skipped,
                // extra 1000 with 0 is handled. Intents without the extra are always handled.
                if (lastConsumedTimestamp == 0L || lastConsumedTimestamp == mConsumedIntentTimestamp) {
                    hasBeenConsumed = true
                }
            }
            val intentUri = intent.data
            if (intentUri != null && !hasBeenConsumed) {
                handlePendingUriFromIntent(intentUri)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // These three values are read back in onCreate when the activity is recreated.
        outState.putLong(KEY_CURRENT_PERSON_ID, mCurrentPersonId)
        outState.putLong(KEY_INTENT_TIMESTAMP, mConsumedIntentTimestamp)
        outState.putBoolean(KEY_ONBOARDING_LAUNCHED, mOnboardingLaunched)
        super.onSaveInstanceState(outState)
    }
    //</editor-fold>

    //<editor-fold desc="Session callbacks methods">
    override fun onSessionInvalid() {
        // Database upgrade failures and account mismatches cannot be fixed by signing in again
        // here, so the landing screen replaces this activity.
        if (SessionController.getInstance().isDatabaseUpgradeFailure || SessionController.getInstance().hasMismatchAccounts(this)) {
            startActivity(LandingActivity.createOpenLandingIntent(this))
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            finish()
        } else {
            var launched = false
            // A pending CI URI whose resolver does not require auth is opened without a session.
            // Any other case falls through to launchAuthFlow.
            if (ModuleCiUri.isSupported(mPendingUri)) {
                val resolver = ModulesProvider.getInstance().getResolver(mPendingUri)
                if (resolver != null && !resolver.requiresAuth()) {
                    val queryBuilder = ModuleUri.performActionCiUri(mPendingUri!!.toString())
                    queryBuilder.withEnsureSession(false)
                    val build = queryBuilder.forEveryone().build()
                    try {
                        onModuleActionAsked(resolver.resolveCiUri(build))
                    } catch (e: Exception) {
                        //if anything goes wrong here, fall back to the auth flow
                        launchAuthFlow()
                    }

                    // Set even when resolving threw, because the catch already launched the auth
                    // flow and it must not be launched a second time below.
                    launched = true
                }
            }

            //none pending - just open auth
            if (!launched) {
                launchAuthFlow()
            }
        }
    }

    override fun onSessionRegistrationFinished() {
        // Rebuilds the options menu so items that depend on registration are refreshed.
        delegate.invalidateOptionsMenu()
    }
    //</editor-fold>

    //<editor-fold desc="Content Change Handlers">
    @Subscribe
    open fun onSyncBelovedsChanged(event: BelovedsSyncEvent) {
        // Reloads only on a completed, successful beloveds sync while the activity is resumed.
        // Syncs that finish while it is paused do not trigger a reload here.
        if (event.mProgress == 100 && CareDroidException.isSuccess(event.mResult) && !mIsPaused) {
            restartPersonLoader()
        }
    }

    /**
     * Safely restart person loader
     */
    open fun restartPersonLoader() {
        if (!isDestroyed) {
            // initLoader is needed when no loader exists or it was reset. Otherwise restartLoader
            // drops the old results and queries again with the same callbacks.
            val loader = LoaderManager.getInstance(this).getLoader<Any>(CURRENT_PERSON_LOADER_ID)
            if (loader == null || loader.isReset) {
                LoaderManager.getInstance(this).initLoader(CURRENT_PERSON_LOADER_ID, null, this)
            } else {
                LoaderManager.getInstance(this).restartLoader(CURRENT_PERSON_LOADER_ID, null, this)
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Statics">
    class CheckSyncPending : RunnableExt {

        var mIsSyncInPending: Boolean = false

        override fun run() {
            // Queries every scan session transfer whose state is not finished. A null or empty
            // result leaves mIsSyncInPending false, and any row sets it true.
            val builder = (Content.get()
                    .getBaseDao(ScanSessionTransfer::class.java) as ScanSessionTransferDao).queryBuilder()
            builder.where().ne("state", ScanSessionTransfer.STATE_FINISHED)
            val scanSessionTransfers = builder.query()
            mIsSyncInPending = scanSessionTransfers != null && scanSessionTransfers.size > 0
        }
    }

    companion object {

        @JvmField
        val TAG: String = BaseShellActivity::class.java.simpleName
        @JvmField
        val CURRENT_PERSON_LOADER_ID = Authorities.createLoaderId(TAG, "loader.current_person")
        @JvmField
        val SIGNOUT_CHECK_SYNC_PENDING_LOADER_ID = Authorities.createLoaderId(TAG, "loader.checksyncpending").toLong()
        @JvmField
        val KEY_INTENT_TIMESTAMP = Authorities.createKeyConst(TAG, "intentTimestamp")
        @JvmField
        val KEY_CURRENT_PERSON_ID = Authorities.createStateConst(TAG, "currentPersonId")
        @JvmField
        val KEY_ONBOARDING_LAUNCHED = Authorities.createKeyConst(TAG, "onboardingLaunched")
    }
    //</editor-fold>

}
