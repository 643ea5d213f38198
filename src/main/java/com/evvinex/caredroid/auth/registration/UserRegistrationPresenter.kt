package com.evvinex.caredroid.auth.registration

import android.accounts.Account
import android.accounts.AccountManager
import android.content.ContentResolver
import android.os.Bundle
import androidx.transition.reportWallyAuthFailure
import com.bugsnag.android.Bugsnag
import com.evvinex.caredroid.AccountManagerException
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.analytics.AnalyticsEvent
import com.evvinex.caredroid.analytics.AnalyticsProperty
import com.evvinex.caredroid.auth.R
import com.evvinex.caredroid.auth.main.MainAuthViewState
import com.evvinex.caredroid.auth.pref.PreAuthCredentialHelper
import com.evvinex.caredroid.careapp.model.WalmartAuthCredentials
import com.evvinex.caredroid.careapp.model.auth.UserRegisterResponse
import com.evvinex.caredroid.careapp.service.AccountServiceHelper
import com.evvinex.caredroid.errors.auth.UserRegistrationException
import com.evvinex.caredroid.service.api.AuthApi
import com.evvinex.caredroid.service.api.InitialSyncApi
import com.evvinex.caredroid.session.AndroidSyncAdapterHelper
import com.evvinex.caredroid.session.SessionManagement
import com.talmetec.amalia.core.BasePresenter
import com.talmetec.amalia.core.ViewEvent
import com.evvinex.caredroid.careapp.model.base.Session
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Drives registration and EvviNex migration. It builds the session, adds the OS account, sets up
 * sync and pushes view states for each outcome.
 */
class UserRegistrationPresenter constructor(
    private val authApi: AuthApi,
    private val initialSyncApi: InitialSyncApi,
    private val preAuthCredentialHelper: PreAuthCredentialHelper,
    private val sessionManager: SessionManagement,
    private val syncAdapterHelper: AndroidSyncAdapterHelper
) : BasePresenter() {

    private val customerAccountRegistrationData = CustomerAccountRegistrationData()

    private suspend fun performRegistration(auth: WalmartAuthCredentials, normandyAuthToken: String?) {
        pushState(UserRegistrationViewState.RegisterInProgress)
        // A EvviNex token is only passed when migrating, so its presence decides which success
        // page is shown.
        val isMigration = normandyAuthToken != null

        // Call out to the registration backend - need separate handling for each potential outcome
        val registerResult = runCatching { authApi.register(auth, normandyAuthToken) }

        // Success case
        if (registerResult.isSuccess) {
            val response = registerResult.getOrThrow()
            onUserRegistrationSuccess(isMigration, auth, response)
        }

        // Only reached when register threw; on success the exception is null and this block is
        // skipped.
        val e = registerResult.exceptionOrNull()
        if (e != null) {
            when (e) {
                is UserRegistrationException -> {
                    // Regular API exception that we can report to the user
                    val errorMessage = e.userReadableMessage
                    pushState(MainAuthViewState.AuthFlowCancelled(errorMessage))
                }

                // We dont have a meaningful message to display
                else -> {
                    // Any failure that isn't a UserRegistrationException has no user-readable
                    // text, so a retry dialog is offered instead of cancelling with a message.
                    pushState(
                        MainAuthViewState.RenderResolutionNeededDialog(
                            "user_registration_retry",
                            null,
                            applicationContext.getString(R.string.module_auth_user_registration_retry_title),
                            applicationContext.getString(R.string.module_auth_user_registration_retry_message),
                            applicationContext.getString(R.string.module_auth_user_registration_retry_btn_positive),
                            applicationContext.getString(R.string.module_auth_user_registration_retry_btn_negative),
                        )
                    )
                }
            }
        }
    }

    @Suppress("NestedBlockDepth")
    private suspend fun onUserRegistrationSuccess(
        isMigration: Boolean,
        auth: WalmartAuthCredentials,
        response: UserRegisterResponse
    ) {
        // We have received a success, make the user's session
        val user = response.userDetails!!
        val customerAccount = response.customerAccount
        // The customer account email takes precedence; the user's email is the fallback when the
        // customer account is absent or has none.
        val email = customerAccount?.email ?: user.email
        val personId = user.personId
        val customerId = user.customerId
        val trackingCode = user.trackingCode
        val session = Session(email, personId, customerId, trackingCode, auth)

        // The session must be stored before the OS account is created, because the account's user
        // data carries the serialized session.
        sessionManager.setSession(session)
        sessionManager.resetState()
        sessionManager.registrationFinished()

        // Tracking is delayed until we know whether this is a signup or sign in
        if (response.isNewUser) {
            AnalyticsEvent.Builder()
                .apply { mEvent.mTitle = "Sign up" }
                .mEvent
                .track()
        } else {
            AnalyticsEvent.Builder()
                .apply { mEvent.mTitle = "Sign in" }
                .mEvent
                .track()
        }

        // Clear pre-auth info that's no longer needed
        preAuthCredentialHelper.clear()

        // Attaches later error reports to this person; email and name are left unset.
        Bugsnag.getClient().setUser(session.personId, null, null)

        // Create the primary Walmart account in the OS
        val context = applicationContext
        val accountType = context.getString(com.walmart.caredroid.R.string.cz_authority_account)
        val authority = context.getString(com.walmart.caredroid.R.string.cz_authority_content)
        val manager = AccountManager.get(context)
        val primary = Account(session.email, accountType)
        val userData = Bundle()
        userData.putString("session", session.serialize())
        var account: Account? = primary
        var bind = true

        // Sync settings are applied to the primary account before it is added. If adding fails,
        // the alternate account gets them once it has been added.
        ContentResolver.setSyncAutomatically(primary, authority, true)
        ContentResolver.setIsSyncable(primary, authority, 1)

        // The account could not be added, most likely because it already exists. Remove existing accounts and
        // retry under an alternate name.
        if (!manager.addAccountExplicitly(primary, null, userData)) {
            // Existing accounts are deleted before retrying, and the name gets a trailing newline
            // so it cannot collide with the primary name. If the retry also fails, the error is
            // reported and the registration is shown as failed, which ends the auth flow (the
            // pre-auth credentials a retry would need are already cleared).
            AccountServiceHelper.delete(context)
            account = Account(primary.name + "\n", primary.type)
            bind = manager.addAccountExplicitly(account, null, userData)
            if (!bind) account = null
            if (account == null) {
                val e = AccountManagerException("Unable to add account, account resolution failed.")
                CareDroidBugReport.report(e)
                pushState(UserRegistrationViewState.InitialSyncFailed(e))
                return
            }
            ContentResolver.setSyncAutomatically(account, authority, true)
            ContentResolver.setIsSyncable(account, authority, 1)
        }

        // 29100 seconds is about 8 hours 5 minutes between periodic syncs.
        ContentResolver.addPeriodicSync(account, authority, Bundle.EMPTY, 29100)

        // Pauses one second after account setup before starting the initial sync.
        delay(1000L)

        // Kick off our initial sync
        val syncResult = runCatching { initialSyncApi.start(applicationContext, session) }
        val se = syncResult.exceptionOrNull()
        if (se != null) {
            // The cast assumes the failure is an Exception; a thrown Error would fail this cast.
            reportWallyAuthFailure(se as Exception, listOf("Initial sync after registration failed"))
            pushState(UserRegistrationViewState.InitialSyncFailed(se))
            return
        }

        val firstName = customerAccount?.firstName
        val lastName = customerAccount?.lastName
        if (firstName != null) {
            // Each name is committed synchronously and on its own, so one name can be stored
            // without the other.
            val editor = customerAccountRegistrationData.prefs.edit()
            editor.putString("first_name", firstName)
            editor.commit()
        }
        if (lastName != null) {
            val editor = customerAccountRegistrationData.prefs.edit()
            editor.putString("last_name", lastName)
            editor.commit()
        }

        // Present a success page, and continue the user where they want to go.
        // If they started the registration process with a valid EvviNex account, show an additional message
        if (isMigration) {
            // The email shown comes from the user details, not the customer account email used for
            // the session.
            val migrationEmail = response.userDetails!!.email
            pushState(UserRegistrationViewState.ShowMigrationSuccessPage(migrationEmail))
        } else {
            pushState(UserRegistrationViewState.RegistrationComplete)
        }
    }

    fun onPreAuthStepsComplete(migrate: Boolean) {
        // Runs in GlobalScope, so the work is not cancelled when the presenter goes away.
        GlobalScope.launch {
            // For registration/migration to kick off, pre-auth steps must be completely finished. Walmart
            // Auth must be available - the registration below won't work without it. A EvviNex access
            // token is only required when migrating
            val auth = preAuthCredentialHelper.walmartAuthCredentials
                ?: error("Expected Auth to be available in auth helper")
            // Missing Walmart credentials, or a missing EvviNex token when migrating, throw
            // inside the coroutine before any state is pushed.
            if (migrate) {
                val normandyAuthToken = preAuthCredentialHelper.evviNexToken
                    ?: error("Expected EvviNex token to be available in auth helper")
                performRegistration(auth, normandyAuthToken)
            } else {
                performRegistration(auth, null)
            }
        }
    }

    override fun onViewEvent(event: ViewEvent) {
        // Continue from the migration success page ends the flow the same way as a plain
        // registration.
        if (event is UserRegistrationViewEvent.ContinueClicked) {
            pushState(UserRegistrationViewState.RegistrationComplete)
        }
    }
}
