/*
 * Drives the sign-in and account-migration flow from the welcome page to registration. It checks
 * the EvviNex app credentials first, then the Walmart app credentials, then looks for a matching
 * account on the other side. It ends by handing off to user registration, with or without
 * migration. Each check is a procedure object called as a function, and its result goes to
 * transitionState, which maps it to the next view state to push and sometimes runs the next check
 * itself. Four child presenters are bound in onBindViewDelegate, and every state they emit comes
 * back through onChildStateSent. Later steps read and require data that earlier steps stored in
 * preAuthCredentialHelper: the Walmart auth, the EvviNex email and the EvviNex token.
 */
package com.evvinex.caredroid.auth.main

import com.evvinex.caredroid.auth.AuthSuccessPath
import com.evvinex.caredroid.auth.PreEvviNexAuthenticatedDoMigrationPath
import com.evvinex.caredroid.auth.R
import com.evvinex.caredroid.auth.SkipedEvviNexAuthenticationSkipMigrationPath
import com.evvinex.caredroid.auth.UnknownEvviNexStatusUnknownMigrationPath
import com.evvinex.caredroid.auth.accountmigration.AccountMigrationViewEvent
import com.evvinex.caredroid.auth.accountmigration.AccountMigrationViewState
import com.evvinex.caredroid.auth.carezoneauth.EvviNexAuthPresenter
import com.evvinex.caredroid.auth.carezoneauth.EvviNexAuthViewState
import com.evvinex.caredroid.auth.main.onRetryDialogViewEvent as routeRetryDialogViewEvent
import com.evvinex.caredroid.auth.pref.PreAuthCredentialHelper
import com.evvinex.caredroid.auth.procedures.EvviNexAppCredentialProcedure
import com.evvinex.caredroid.auth.procedures.EvviNexAppCredentialState
import com.evvinex.caredroid.auth.procedures.ClientAuthAllowedProcedure
import com.evvinex.caredroid.auth.procedures.ExchangeSingleUseTokenForAuthTokenProcedure
import com.evvinex.caredroid.auth.procedures.ExchangeSingleUseTokenViewState
import com.evvinex.caredroid.auth.procedures.MatchingEvviNexAccountChecker
import com.evvinex.caredroid.auth.procedures.MatchingEvviNexAccountViewState
import com.evvinex.caredroid.auth.procedures.MatchingWalmartAccountChecker
import com.evvinex.caredroid.auth.procedures.MatchingWalmartAccountViewState
import com.evvinex.caredroid.auth.procedures.WalmartAppCredentialChecker
import com.evvinex.caredroid.auth.procedures.WalmartAppCredentialState
import com.evvinex.caredroid.auth.registration.UserRegistrationPresenter
import com.evvinex.caredroid.auth.splash.WelcomeWellnessViewEvent
import com.evvinex.caredroid.auth.wallyauth.WallyAuthPresenter
import com.evvinex.caredroid.auth.wallyauth.WallyAuthViewState
import com.evvinex.caredroid.auth.wallyauth.WalmartWebviewUrlHelper
import com.evvinex.caredroid.careapp.model.WalmartAuthCredentials
import com.evvinex.caredroid.service.api.AuthApi
import com.evvinex.caredroid.service.api.InitialSyncApi
import com.evvinex.caredroid.session.AndroidSyncAdapterHelper
import com.evvinex.caredroid.session.SessionManagement
import com.talmetec.amalia.core.BasePresenter
import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.ViewDelegate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.WelcomeWellnessViewState

/**
 * A non-null forgotPasswordToken makes loadInitialState start with the token exchange instead of
 * waiting on the welcome page.
 */
class MainAuthPresenter(
    internal val forgotPasswordToken: String?,
    internal val sessionManager: SessionManagement,
    internal val syncAdapterHelper: AndroidSyncAdapterHelper,
    internal val authApi: AuthApi,
    internal val initialSyncApi: InitialSyncApi,
    internal val walmartWebviewUrlHelper: WalmartWebviewUrlHelper
) : BasePresenter() {

    /**
     * Holds the flag most recently passed to onPreAuthStepsComplete: true when registration
     * started with migration, false without. It stays null until the first call.
     */
    internal var askedForMigration: Boolean? = null

    private fun logd(message: String) = log(message)
    /**
     * Refers to the PreAuthCredentialHelper singleton itself, so the procedures and child
     * presenters given this reference read and write the same pre-auth data as this presenter.
     */
    internal val preAuthCredentialHelper = PreAuthCredentialHelper

    /**
     * Built lazily, so applicationContext is first read when the procedure is first used rather
     * than during construction.
     */
    internal val clientAuthAllowedProcedure by lazy {
        ClientAuthAllowedProcedure(
            applicationContext,
            authApi
        )
    }

    /**
     * Called as a function in onWelcomeWellnessViewEvent; its EvviNexAppCredentialState result
     * decides which auth success path the Walmart check then runs under.
     */
    internal val evviNexAppCredentialChecker by lazy {
        EvviNexAppCredentialProcedure(
            applicationContext,
            authApi,
            preAuthCredentialHelper
        )
    }

    /**
     * Called anew in handleEvviNexAuthSuccess and transitionEvviNexAppCredentialState; its
     * WalmartAppCredentialState result always needs an auth success path in transitionState.
     */
    internal val walmartAppCredentialChecker by lazy {
        WalmartAppCredentialChecker(applicationContext)
    }

    private val userRegistrationPresenter by childPresenterProviderExt { UserRegistrationPresenter(authApi, initialSyncApi, preAuthCredentialHelper, sessionManager, syncAdapterHelper) }

    private val wallyLoginPresenter by childPresenterProviderExt { WallyAuthPresenter(walmartWebviewUrlHelper) }

    private val evvinexLoginPresenter by childPresenterProviderExt { EvviNexAuthPresenter(authApi, preAuthCredentialHelper) }

    /**
     * A second, separate EvviNexAuthPresenter instance, so the login page and the provide-password
     * page are served by distinct presenters bound to different view delegates.
     */
    private val evvinexProvidePasswordPresenter by childPresenterProviderExt { EvviNexAuthPresenter(authApi, preAuthCredentialHelper) }

    /**
     * Clears the pre-auth helper before the AuthFlowCancelled state, carrying the optional reason,
     * is pushed.
     */
    fun onAuthFlowCancelRequested(reason: String? = null) {
        preAuthCredentialHelper.clear()
        pushState(MainAuthViewState.AuthFlowCancelled(reason))
    }

    /**
     * Each state a child presenter emits is handled in its own coroutine on defaultScope by
     * ChildStateSentHandler, which receives this presenter so it can call back into the handlers
     * here.
     */
    internal fun onChildStateSent(state: ViewState) {
        defaultScope.launch {
            ChildStateSentHandler(this@MainAuthPresenter, state).run()
        }
    }

    /**
     * Runs the Walmart app credential check and maps its result under the given path. For example,
     * with PreEvviNexAuthenticatedDoMigrationPath and Walmart credentials unavailable, the result
     * is the ask-for-Walmart-account page, or a Walmart account match lookup when an EvviNex email
     * is stored.
     */
    suspend fun handleEvviNexAuthSuccess(authSuccessPath: AuthSuccessPath) {
        val newState =
            transitionState(
                walmartAppCredentialChecker(),
                authSuccessPath
            )
        pushState(newState)
    }

    internal suspend fun handleForgotPasswordTokenProvided(forgotPasswordToken: String?) {
        // The entry point is read and then removed, so it applies only to this exchange and a
        // later reset starts without it. The parameter, not the property of the same name,
        // supplies the token.
        val previousScreen =
            preAuthCredentialHelper.prefs.getString("forgot_password_entry_point", null)
        preAuthCredentialHelper.prefs.edit().remove("forgot_password_entry_point").apply()

        // The !! relies on the caller: loadInitialState launches this only after checking that the
        // token is non-null, and a null argument throws before any request is made.
        val newState =
            ExchangeSingleUseTokenForAuthTokenProcedure(
                applicationContext,
                forgotPasswordToken!!,
                authApi,
                preAuthCredentialHelper
            )()

        when (newState) {
            is ExchangeSingleUseTokenViewState.TokenExchangeSuccessful -> {
                // Reaching the reset from the EvviNex provide-password page with Walmart auth
                // already stored means the Walmart side is done. Registration then starts directly
                // with migration instead of going back through the Walmart credential check.
                if ("forgot_password_from_evvinex_provide_password" == previousScreen) {
                    // A missing key reads as an empty string, which sends the flow down the
                    // ordinary migration path below.
                    val walmartAuthStringified =
                        preAuthCredentialHelper.prefs.getString(
                            "walmart_auth",
                            ""
                        )
                    if (!walmartAuthStringified.isNullOrEmpty()) {
                        // The success state goes out on the main dispatcher because this method
                        // runs from defaultScope; onPreAuthStepsComplete(true) then starts
                        // registration with migration.
                        withContext(Dispatchers.Main) { pushState(newState) }
                        onPreAuthStepsComplete(authSuccessPath = true)
                        return
                    }
                }

                withContext(Dispatchers.Main) {
                    pushState(newState)
                }
                // After a successful exchange the user counts as EvviNex-authenticated, so the
                // flow continues on the migration path.
                handleEvviNexAuthSuccess(PreEvviNexAuthenticatedDoMigrationPath)
            }
            is ExchangeSingleUseTokenViewState.FailedToExchangeSingleUseToken -> {
                // A failed exchange shows its error (or the retailer's sign-in page for an existing
                // user); no further step of the flow runs.
                mainScope.launch { ForgotPasswordFailureHandler(this@MainAuthPresenter, newState).run() }
            }
        }
    }

    /**
     * Looks for an EvviNex account matching the stored Walmart credentials. The checkNotNull
     * throws IllegalStateException when no Walmart auth is stored; onWalmartAuthSuccess saves it
     * just before calling here. A failed check from this method never reaches the RenderError
     * branch of transitionState, because it becomes a retry dialog first.
     */
    internal suspend fun handleWalmartAuthSuccessViaUnknownEvviNexStatusUnknownMigrationPath() {
        pushState(
            MainAuthViewState.RenderProcessingStart(
                applicationContext.getString(R.string.module_auth_progress_checking_for_existing_evvinex_account_match)
            )
        )

        val newState = MatchingEvviNexAccountChecker(
            applicationContext,
            checkNotNull(preAuthCredentialHelper.walmartAuthCredentials) {
                "Expected Auth to be available in shared prefs"
            },
            authApi
        )()

        // The check for a matching EvviNex account failed, offer a retry dialog
        if (newState is MatchingEvviNexAccountViewState.FailedToCheckForMatchingAccount) {
            // The dialog carries UnknownEvviNexStatusUnknownMigrationPath, and a retry re-runs
            // this whole method, including the progress state and the account check.
            pushState(
                MainAuthViewState.RenderResolutionNeededDialog(
                    "failed_to_check_matching_evvinex_account_retry",
                    UnknownEvviNexStatusUnknownMigrationPath,
                    applicationContext.getString(R.string.module_auth_resolution_title_oops),
                    newState.errorMessage,
                    applicationContext.getString(R.string.module_auth_resolution_btn_retry),
                    applicationContext.getString(R.string.module_auth_resolution_btn_cancel)
                )
            )
        } else {
            // Just transition here
            pushState(transitionState(newState, UnknownEvviNexStatusUnknownMigrationPath))
        }
    }

    /**
     * Pushes the welcome page first. Only when a forgot-password token was supplied does it follow
     * with a token-validation progress state and start the exchange in the background.
     */
    override fun loadInitialState() {
        pushState(WelcomeWellnessViewState.ShowWelcomePage)

        if (forgotPasswordToken == null) {
            return
        }

        pushState(
            MainAuthViewState.RenderProcessingStart(
                applicationContext.getString(R.string.module_auth_forgot_password_validating_token),
                true
            )
        )

        defaultScope.launch { handleForgotPasswordTokenProvided(forgotPasswordToken) }
    }

    /**
     * Delegates of any other type are ignored. Each child presenter is bound to its own
     * sub-delegate, and its states are forwarded to onChildStateSent, so child results flow back
     * into this presenter's transitions.
     */
    override fun onBindViewDelegate(viewDelegate: ViewDelegate) {
        if (viewDelegate !is MainAuthViewDelegate) return

        wallyLoginPresenter.bind(viewDelegate.walmartLoginViewDelegate)
        wallyLoginPresenter.propagateStatesTo { viewState ->
            onChildStateSent(viewState)
        }

        evvinexLoginPresenter.bind(viewDelegate.evviNexLoginViewDelegate)
        evvinexLoginPresenter.propagateStatesTo { viewState ->
            onChildStateSent(viewState)
        }

        evvinexProvidePasswordPresenter.bind(viewDelegate.evviNexProvidePasswordViewDelegate)
        evvinexProvidePasswordPresenter.propagateStatesTo { viewState ->
            onChildStateSent(viewState)
        }

        userRegistrationPresenter.bind(viewDelegate.userRegistrationViewDelegate)
        userRegistrationPresenter.propagateStatesTo { viewState ->
            onChildStateSent(viewState)
        }
    }

    /**
     * Every registration hand-off passes through here. True is used on the pre-authenticated path
     * and after a reset from the provide-password page. False is used on the skip path, for an
     * opt-out, for a failed EvviNex match and when Walmart credentials are already available. The
     * method records the flag, shows the registering progress and delegates to the registration
     * child.
     */
    fun onPreAuthStepsComplete(authSuccessPath: Boolean) {
        askedForMigration = authSuccessPath

        pushState(
            MainAuthViewState.RenderProcessingStart(
                applicationContext.getString(R.string.module_auth_progress_registering),
                true
            )
        )

        userRegistrationPresenter.onPreAuthStepsComplete(authSuccessPath)
    }

    /**
     * Events of any type not listed are ignored, since this when is a statement with no else.
     */
    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is WelcomeWellnessViewEvent -> {
                // Launched on defaultScope because the credential checks it starts are suspending
                // calls.
                defaultScope.launch { onWelcomeWellnessViewEvent(event) }
            }
            is MainAuthViewEvent.BackPressed -> {
                // Back navigation re-pushes whatever state the event carries; no history of states
                // is kept here.
                pushState(event.previousState)
            }
            is AccountMigrationViewEvent -> {
                when (event) {
                    // Opting out of migration still registers the user, only without migration.
                    AccountMigrationViewEvent.RequestOptOutMigration -> {
                        onPreAuthStepsComplete(authSuccessPath = false)
                    }
                    is AccountMigrationViewEvent.RequestSignInPage -> {
                        // Both the sign-in and sign-up pages carry
                        // PreEvviNexAuthenticatedDoMigrationPath; when that path reaches
                        // onWalmartAuthSuccess, it leads to onPreAuthStepsComplete(true).
                        pushState(
                            WallyAuthViewState.ShowAuthPage(
                                PreEvviNexAuthenticatedDoMigrationPath,
                                walmartWebviewUrlHelper.loginUrl,
                                loginEmail = event.email
                            )
                        )
                    }
                    is AccountMigrationViewEvent.RequestSignUpPage -> {
                        pushState(
                            WallyAuthViewState.ShowAuthPage(
                                PreEvviNexAuthenticatedDoMigrationPath,
                                walmartWebviewUrlHelper.signUpUrl
                            )
                        )
                    }
                    is AccountMigrationViewEvent.RequestEvviNexPasswordEntryPage -> {
                        // The email from the event is passed on to the provide-password page.
                        pushState(
                            EvviNexAuthViewState.ShowEvviNexProvidePasswordPage(event.email)
                        )
                    }
                }
            }
            is MainAuthViewEvent.ResolutionDialogRetryRequested, is MainAuthViewEvent.ResolutionDialogSkipRequested -> {
                // The key-routed handler (MainAuthPresenterOnRetryDialogViewEvent.kt) answers every
                // resolution dialog, whatever flow raised it.
                defaultScope.launch { routeRetryDialogViewEvent(event) }
            }
        }
    }

    /**
     * No auth success path is passed, because transitionState ignores it for an
     * EvviNexAppCredentialState.
     */
    private suspend fun onWelcomeWellnessViewEvent(event: WelcomeWellnessViewEvent) {
        // Every welcome-page event restarts the flow from the EvviNex app credential check.
        pushState(transitionState(evviNexAppCredentialChecker()))
    }

    /**
     * A retry re-runs the EvviNex account match lookup, with its progress state; a skip registers
     * without migration. Any other event does nothing.
     */
    private suspend fun onRetryDialogViewEvent(event: ViewEvent) {
        when (event) {
            is MainAuthViewEvent.ResolutionDialogRetryRequested -> {
                handleWalmartAuthSuccessViaUnknownEvviNexStatusUnknownMigrationPath()
            }
            is MainAuthViewEvent.ResolutionDialogSkipRequested -> {
                onPreAuthStepsComplete(authSuccessPath = false)
            }
        }
    }

    /**
     * Called after Walmart sign-in. Credentials are saved before branching because the
     * unknown-status path reads them back from preAuthCredentialHelper. The path is compared by
     * equality with the three known AuthSuccessPath values, and any other path throws
     * IllegalStateException. For example, SkipedEvviNexAuthenticationSkipMigrationPath leads to
     * onPreAuthStepsComplete(false), so askedForMigration becomes false.
     */
    suspend fun onWalmartAuthSuccess(
        authSuccessPath: AuthSuccessPath,
        walmartAuthCredentials: WalmartAuthCredentials
    ) {
        pushState(MainAuthViewState.RenderProcessingStart())

        logd("onWalmartAuthSuccess: ${authSuccessPath::class.java.simpleName}")

        preAuthCredentialHelper.saveWalmartAuthData(walmartAuthCredentials)

        if (authSuccessPath == UnknownEvviNexStatusUnknownMigrationPath) {
            handleWalmartAuthSuccessViaUnknownEvviNexStatusUnknownMigrationPath()
        } else if (authSuccessPath == SkipedEvviNexAuthenticationSkipMigrationPath) {
            onPreAuthStepsComplete(authSuccessPath = false)
        } else if (authSuccessPath == PreEvviNexAuthenticatedDoMigrationPath) {
            onPreAuthStepsComplete(authSuccessPath = true)
        } else {
            error("Unknown auth success path")
        }
    }

    /**
     * This maps the EvviNex app credential result either to the Walmart credential check, with
     * the path that result implies, or to the EvviNex login page.
     */
    private suspend fun transitionEvviNexAppCredentialState(state: EvviNexAppCredentialState): ViewState {
        // This when is used as a value without else, so it must cover every
        // EvviNexAppCredentialState subtype, and a new subtype needs a branch here. Missing and
        // invalid credentials both lead to the same EvviNex login page.
        return when (state) {
            // The Evvinex app is either not installed or already migrated
            is EvviNexAppCredentialState.EvviNexNotInstalled,
            is EvviNexAppCredentialState.EvviNexCredentialsAlreadyMigrated -> {
                val newState =
                    transitionState(
                        walmartAppCredentialChecker(),
                        UnknownEvviNexStatusUnknownMigrationPath
                    )

                newState
            }
            // The Evvinex credentials validated OK against the app
            is EvviNexAppCredentialState.EvviNexCredentialsValidated -> {
                logd("EvviNex credentials were validated, let's continue in the flow under the pre-authenticated path.")

                val newState =
                    transitionState(
                        walmartAppCredentialChecker(),
                        PreEvviNexAuthenticatedDoMigrationPath
                    )

                newState
            }
            // Evvinex is installed but not migrated and we don't have saved Evvinex credentials
            is EvviNexAppCredentialState.EvviNexAppMissingCredentials -> {
                logd("EvviNex credentials are missing, let's have the user sign in with evvinex.")

                EvviNexAuthViewState.ShowEvviNexLoginPage()
            }
            is EvviNexAppCredentialState.EvviNexCredentialsInvalid -> {
                logd("EvviNex credentials are invalid (not migrated though), let's have the user sign in with evvinex.")

                EvviNexAuthViewState.ShowEvviNexLoginPage()
            }
        }
    }

    /**
     * Maps a check result to the next view state by its type; the parameter accepts any ViewState
     * despite its name. Only the WalmartAppCredentialState branch needs authSuccessPath, and it
     * throws without one. Some branches act before returning, and the Walmart branch can run
     * further checks and recurse back here, so one call may run several network procedures.
     */
    internal suspend fun transitionState(
        walmartClientAuthAllowedState: ViewState,
        authSuccessPath: AuthSuccessPath? = null
    ): ViewState {
        logd("transitionState: ${walmartClientAuthAllowedState::class.java.simpleName}")

        val newState = when (walmartClientAuthAllowedState) {
            is EvviNexAppCredentialState -> {
                // ignore auth success path here, we want the EvviNex auth state
                transitionEvviNexAppCredentialState(walmartClientAuthAllowedState)
            }
            is WalmartAppCredentialState -> {
                checkNotNull(authSuccessPath) { "Auth success path required after an Walmart app validation" }
                transitionWalmartAppCredentialState(
                    walmartClientAuthAllowedState,
                    authSuccessPath
                )
            }
            is MatchingEvviNexAccountViewState -> {
                when (walmartClientAuthAllowedState) {
                    is MatchingEvviNexAccountViewState.MatchingEvviNexAccountFound -> {
                        AccountMigrationViewState.ShowAskToMigrateWithMatchingEvviNexAccountPage(
                            walmartClientAuthAllowedState.email,
                            walmartClientAuthAllowedState.registeredOnDate
                        )
                    }
                    is MatchingEvviNexAccountViewState.NoMatchingEvviNexAccountFound -> {
                        // Registration starts inside the transition, before the caller pushes the
                        // returned state, so the same registering progress state is pushed by
                        // onPreAuthStepsComplete and again by the caller. Trace: a Walmart success
                        // on the unknown path finds no EvviNex match, and askedForMigration
                        // becomes false.
                        onPreAuthStepsComplete(authSuccessPath = false)

                        MainAuthViewState.RenderProcessingStart(
                            applicationContext.getString(R.string.module_auth_progress_registering),
                            true
                        )
                    }
                    is MatchingEvviNexAccountViewState.FailedToCheckForMatchingAccount -> {
                        MainAuthViewState.RenderError(walmartClientAuthAllowedState.errorMessage)
                    }
                }
            }
            is MatchingWalmartAccountViewState -> {
                // A Walmart match found offers migration with that email; no match asks the user
                // for a Walmart account; a failed lookup renders its error message.
                when (walmartClientAuthAllowedState) {
                    is MatchingWalmartAccountViewState.MatchingWalmartAccountFound -> {
                        logd("Matching wally account found")

                        AccountMigrationViewState.ShowMigrateWithMatchingWalmartAccountPage(
                            walmartClientAuthAllowedState.email
                        )
                    }
                    is MatchingWalmartAccountViewState.NoMatchingWalmartAccountFound -> {
                        logd("No matching wally account found")

                        AccountMigrationViewState.ShowAskForWalmartAccountPage()
                    }
                    is MatchingWalmartAccountViewState.FailedToCheckForMatchingAccount -> {
                        MainAuthViewState.RenderError(walmartClientAuthAllowedState.errorMessage)
                    }
                }
            }
            else -> {
                // Any other state type throws IllegalStateException, so callers may pass only the
                // check results handled above.
                error("Unsupported state: ${walmartClientAuthAllowedState::class.java.simpleName}")
            }
        }

        logd("transitionState: ${walmartClientAuthAllowedState::class.java.simpleName} -> ${newState::class.java.simpleName}")

        return newState
    }

    /**
     * Routes on Walmart app credential availability and on the path. With credentials unavailable,
     * the pre-authenticated path may go on to a Walmart account lookup, while the skip and unknown
     * paths open the Walmart web page. With credentials available, the skip and unknown paths
     * start registration without migration.
     */
    private suspend fun transitionWalmartAppCredentialState(
        walmartAppCredentialState: WalmartAppCredentialState,
        authSuccessPath: AuthSuccessPath
    ): ViewState {
        if (walmartAppCredentialState is WalmartAppCredentialState.WalmartCredentialsUnavailable) {
            when (authSuccessPath) {
                PreEvviNexAuthenticatedDoMigrationPath -> {
                    // Without a stored EvviNex email no Walmart match can be looked up, so the
                    // flow goes straight to the no-match outcome. With an email it falls through
                    // to the Walmart account check at the end of this method.
                    val evvinexEmail = preAuthCredentialHelper.evviNexEmail
                        ?: return transitionState(
                            MatchingWalmartAccountViewState.NoMatchingWalmartAccountFound
                        )

                    // The email is only tested for presence here; the lookup at the end receives
                    // preAuthCredentialHelper itself. The progress state is pushed on the main
                    // dispatcher before that lookup runs.
                    withContext(Dispatchers.Main) {
                        pushState(
                            MainAuthViewState.RenderProcessingStart(
                                applicationContext.getString(R.string.module_auth_progress_checking_for_existing_walmart_account_match),
                                true
                            )
                        )
                    }
                }
                SkipedEvviNexAuthenticationSkipMigrationPath, UnknownEvviNexStatusUnknownMigrationPath -> {
                    // The returned page carries the same authSuccessPath, so the path chosen
                    // earlier in the flow stays attached to the Walmart sign-in or sign-up step.
                    val email = sessionManager.getLastSignInEmail()

                    // Without a known email the user is sent to sign up, otherwise to sign in
                    return if (email == null) {
                        WallyAuthViewState.ShowAuthPage(
                            authSuccessPath,
                            walmartWebviewUrlHelper.signUpUrl
                        )
                    } else {
                        WallyAuthViewState.ShowAuthPage(
                            authSuccessPath,
                            walmartWebviewUrlHelper.loginUrl,
                            loginEmail = email
                        )
                    }
                }
                else -> {
                    // Only the three named paths are expected; any other path throws
                    // IllegalStateException.
                    error(
                        "Unknown transition: from: ${walmartAppCredentialState::class.java.simpleName}" +
                            " authSuccessPath: ${authSuccessPath::class.java.simpleName}"
                    )
                }
            }
        } else if (walmartAppCredentialState is WalmartAppCredentialState.WalmartCredentialsAvailable) {
            preAuthCredentialHelper.saveWalmartAuthData(null)

            when (authSuccessPath) {
                PreEvviNexAuthenticatedDoMigrationPath -> {
                    TODO("Unhandled state, walmart credentials were not made available for testing")
                }
                // With Walmart credentials available, these two paths skip the Walmart web page,
                // start registration without migration and return the registering progress state.
                UnknownEvviNexStatusUnknownMigrationPath, SkipedEvviNexAuthenticationSkipMigrationPath -> {
                    onPreAuthStepsComplete(authSuccessPath = false)

                    return MainAuthViewState.RenderProcessingStart(
                        applicationContext.getString(R.string.module_auth_progress_registering),
                        true
                    )
                }
                else -> {
                    error(
                        "Unknown transition: from: ${WalmartAppCredentialState.WalmartCredentialsAvailable::class.java.simpleName}" +
                            " authSuccessPath: ${authSuccessPath::class.java.simpleName}"
                    )
                }
            }
        }

        // This is reached only when Walmart credentials are unavailable on the pre-authenticated
        // path and a EvviNex email exists. A EvviNex token is required here, and a missing one
        // throws.
        return transitionState(
            MatchingWalmartAccountChecker(
                applicationContext,
                authApi,
                preAuthCredentialHelper,
                checkNotNull(preAuthCredentialHelper.evviNexToken) {
                    "Expected EvviNex token to be available in session manager"
                }
            )(),
            authSuccessPath
        )
    }
}
