/*
 * Turns auth view events into AuthApi calls and answers each one by pushing an
 * EvviNexAuthViewState back to the view. Login and password confirmation share performLogin, and
 * the triggering event only decides which success state is pushed. The forgot-password request
 * runs in its own coroutine. Every network path runs on a Dispatchers.Default scope and first
 * calls ensureHasNetworkConnection, stopping there when offline. Failures become
 * AuthRelatedFailure, except the login error code that yields AlreadyWellnessUser.
 */
package com.evvinex.caredroid.auth.carezoneauth

import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.auth.R
import com.evvinex.caredroid.auth.carezoneauth.EvviNexAuthViewEvent.CreateWalmartAccountClicked
import com.evvinex.caredroid.auth.carezoneauth.EvviNexAuthViewEvent.RequestForgotPasswordLink
import com.evvinex.caredroid.auth.carezoneauth.EvviNexAuthViewEvent.RequestLogin
import com.evvinex.caredroid.auth.carezoneauth.EvviNexAuthViewEvent.RequestPasswordConfirmation
import com.evvinex.caredroid.auth.carezoneauth.EvviNexAuthViewState.AlreadyWellnessUser
import com.evvinex.caredroid.auth.carezoneauth.EvviNexAuthViewState.AuthRelatedFailure
import com.evvinex.caredroid.auth.carezoneauth.EvviNexAuthViewState.ForgotPasswordLinkSentSuccess
import com.evvinex.caredroid.auth.carezoneauth.EvviNexAuthViewState.LoginSuccess
import com.evvinex.caredroid.auth.carezoneauth.EvviNexAuthViewState.PasswordConfirmedSuccess
import com.evvinex.caredroid.auth.carezoneauth.EvviNexAuthViewState.SkipMigrationEffort
import com.evvinex.caredroid.auth.pref.PreAuthCredentialHelper
import com.evvinex.caredroid.careapp.model.base.SessionCredentials
import com.evvinex.caredroid.errors.auth.EvviNexForgotPasswordException
import com.evvinex.caredroid.errors.auth.EvviNexLoginException
import com.evvinex.caredroid.networksupport.NetworkController
import com.evvinex.caredroid.service.api.AuthApi
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.talmetec.amalia.core.BasePresenter
import com.talmetec.amalia.core.ViewEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EvviNexAuthPresenter(
    val authApi: AuthApi,
    val preAuthCredentialHelper: PreAuthCredentialHelper
) : BasePresenter() {

    /**
     * Pushes the offline AuthRelatedFailure itself, so callers only need to return when it yields
     * false. The result is a single read of NetworkController.isOnline.
     */
    private fun ensureHasNetworkConnection(): Boolean {
        val networkController = NetworkController.getInstance()
        val hasNetworkConnection = networkController.isOnline

        if (!hasNetworkConnection) {
            val errorMessage = applicationContext.getString(R.string.error_check_internet)
            pushState(AuthRelatedFailure(errorMessage))
        }
        return hasNetworkConnection
    }

    override fun onViewEvent(event: ViewEvent) {

        when (event) {
            is RequestLogin -> performLogin(event.email, event.password, event)
            is RequestPasswordConfirmation -> performLogin(event.email, event.password, event)
            is RequestForgotPasswordLink -> { scopeFor(this, Dispatchers.Default).launch {
                val email = event.email
                if(!ensureHasNetworkConnection())
                    return@launch
                val passwordForgotEntryPoint = event.passwordForgotEntryPoint

                // This is stored after the connectivity check but before the request, so it stays
                // saved even when sending the link fails.
                preAuthCredentialHelper.setPasswordForgotEntryPoint(passwordForgotEntryPoint)

                // The return value of sendForgotPasswordLink is ignored, so success only means the
                // call returned without throwing.
                runCatching { authApi.sendForgotPasswordLink(applicationContext, email) }
                    .onSuccess {
                        pushState(ForgotPasswordLinkSentSuccess(email))
                    }.onFailure { throwable ->
                        if (throwable is EvviNexForgotPasswordException) {
                            // EvviNexForgotPasswordException carries a message meant for the user,
                            // and it is shown as is.
                            pushState(AuthRelatedFailure(throwable.userReadableMessage))
                        } else {
                            // Only unexpected failures are sent to the bug report. The failure
                            // branch in performLogin reports nothing.
                            CareDroidBugReport.report(IllegalStateException("Failed to request forgot password link", throwable))

                            val errorMessage = applicationContext.getString(R.string.module_unknown_auth_failure)
                            pushState(AuthRelatedFailure(errorMessage))
                        }
                    }
            }}
            is CreateWalmartAccountClicked -> {
                // This is handled synchronously, with no coroutine, network check or API call.
                pushState(SkipMigrationEffort(event.email))
            }
        }

    }

    /**
     * The function is public, but onViewEvent only calls it with a RequestLogin or
     * RequestPasswordConfirmation as triggerEvent, and that event picks the success state. Any
     * other event reaches the throw below after the credentials are already saved.
     */
    fun performLogin(email: String, password: String, triggerEvent: ViewEvent) {
        scopeFor(this, Dispatchers.Default).launch {
            if(!ensureHasNetworkConnection())
                return@launch

            val request = SessionCredentials.create(email, password)
            // Advertising id is only sent when ad tracking is not limited
            val advertisingId = try {
                val info = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext)
                if (info != null && !info.isLimitAdTrackingEnabled) info.id else null
            } catch (e: Exception) {
                // Any exception from the advertising id lookup leaves the id null, so login
                // continues without it.
                null
            }
            request.setAdvertisingId(advertisingId)

            // A null userDetails throws inside runCatching, so it is handled like any other
            // non-EvviNex failure.
            runCatching { authApi.login(applicationContext, request).userDetails!! }
                .onSuccess { details ->
                    preAuthCredentialHelper.saveEvviNexEmail(details.email)
                    // The email and token come from the server response, not from the typed input.
                    // Both are saved before the success state is pushed.
                    preAuthCredentialHelper.saveEvviNexToken(details.evvinexAuthToken)

                    when (triggerEvent) {
                        is RequestLogin -> {
                            pushState(LoginSuccess(details.email, details.evvinexAuthToken))
                        }
                        is RequestPasswordConfirmation -> {
                            pushState(
                                PasswordConfirmedSuccess(
                                    details.email,
                                    details.evvinexAuthToken
                                )
                            )
                        }
                        else -> {
                            // This is thrown inside onSuccess, which is outside runCatching, so it
                            // is not turned into an AuthRelatedFailure and escapes the coroutine.
                            throw IllegalStateException("Unknown trigger event which started login process.")
                        }
                    }
                }.onFailure { throwable ->
                    if (throwable is EvviNexLoginException) {
                        // error code 8: the account already belongs to a Wellness user
                        if (throwable.errorCode == 8) {
                            // This uses the email the user typed, because no response details
                            // exist on failure.
                            pushState(AlreadyWellnessUser(email))
                        } else {
                            pushState(AuthRelatedFailure(throwable.userReadableMessage))
                        }
                    } else {
                        // This covers every failure that is not an EvviNexLoginException,
                        // including the null userDetails case, with the generic localized message.
                        val errorMessage = applicationContext.getString(R.string.module_unknown_auth_failure)
                        pushState(AuthRelatedFailure(errorMessage))
                    }
                }
        }
    }
}
