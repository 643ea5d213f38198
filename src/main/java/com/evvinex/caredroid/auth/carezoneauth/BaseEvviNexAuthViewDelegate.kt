/*
 * Drives a shared email-and-password auth screen: it inflates the given layout without a parent,
 * binds the email, password and forgot-password views, and turns rendered view states into
 * progress events, snackbars and dialogs. The forgot-password link logs an analytics interaction,
 * clears the password, and opens a dialog whose submit pushes a progress event and then a link
 * request carrying the current entry point. That entry point is set only when a login-page or
 * provide-password-page state is rendered, so one of them must come before any submit. Subclasses
 * supply onLoginClicked, which the password keyboard action also calls.
 */
package com.evvinex.caredroid.auth.carezoneauth

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import androidx.transition.activity
import androidx.transition.closeKeyboardWithDelay
import androidx.transition.showErrorSnackbar
import androidx.transition.showSuccessSnackbar
import com.evvinex.caredroid.analytics.AnalyticsEvent
import com.evvinex.caredroid.auth.R
import com.evvinex.caredroid.auth.main.MainAuthViewEvent
import com.evvinex.caredroid.careapp.ui.components.buttons.TertiaryButton
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldEmail
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldPassword
import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.BaseViewDelegate

/**
 * The layout is inflated with a null parent, so the lint warning for root-less inflation is
 * suppressed.
 */
@SuppressLint("InflateParams")
abstract class BaseEvviNexAuthViewDelegate(lifecycleOwner: LifecycleOwner, layoutInflater: LayoutInflater, private val parentView: FrameLayout, @LayoutRes layoutToInflate: Int) : BaseViewDelegate(lifecycleOwner, layoutInflater.inflate(layoutToInflate, null)) {

    val emailField: ComponentFormFieldEmail = findViewById(R.id.module_auth_field_email)
    val passwordField: ComponentFormFieldPassword = findViewById(R.id.module_auth_field_password)
    private val forgotPasswordLink: TertiaryButton = findViewById(R.id.module_auth_link_forgot_password)
    /**
     * Holds whichever dialog is open, either the email prompt or the confirmation, so a later
     * state can cancel it.
     */
    private var forgotPasswordDialog: AlertDialog? = null
    /**
     * Not cancelable by back press or an outside touch; it is dismissed only when the view
     * detaches.
     */
    private val progressDialog = createProgressDialog().apply {
        setCancelable(false)
    }

    /**
     * entry point path for analytics of forgot password screen
     */
    private lateinit var passwordForgotEntryPoint: String

    init {
        forgotPasswordLink.setOnClickListener {
            AnalyticsEvent.Builder().screenInteraction().apply {
                // tracking Screen: CZ login
                customProperty("Screen name", "CZ login")

                // tracking screen type: Authentication flow
                customProperty("Screen type", "Authentication flow")

                // tracking Interaction name: Forgot password
                customProperty("Interaction name", "Forgot password")
            }.trackEvent()

            // The password is wiped and unfocused before the dialog opens, so that the keyboard
            // can close.
            passwordField.clear()
            passwordField.clearFocus()
            rootView.activity().closeKeyboardWithDelay()

            // The dialog is prefilled with the trimmed email, and the callback receives the
            // address the user confirms in the dialog.
            forgotPasswordDialog = ForgotPasswordDialogSupport.displayForgotPassword(rootView, emailField.getTrimmedText(), getString(R.string.module_auth_forgot_password_title), getString(R.string.module_auth_forgot_password_message), { email ->
                pushEvent(MainAuthViewEvent.ProgressStarted(context.getString(R.string.module_auth_progress_sending_email_link), true))
                // The entry point is read at submit time, so it reflects the page state rendered
                // most recently.
                pushEvent(EvviNexAuthViewEvent.RequestForgotPasswordLink(email, passwordForgotEntryPoint))
            })
        }

        // IME action sign in action
        passwordField.apply {
            val imeActionSignIn = rootView.context.getString(R.string.module_auth_evvinex_ime_action_sign_in_hint)
            editText?.setImeActionLabel(imeActionSignIn, EditorInfo.IME_ACTION_GO)
            // Returning true consumes every editor action, whatever its id, and treats it as a
            // login attempt.
            setOnEditorActionListener { _, _, _ ->
                onLoginClicked()
                return@setOnEditorActionListener true
            }
        }
    }

    override fun onViewDetached() {
        // The progress dialog is cancelled here so it does not outlive the detached view.
        progressDialog.cancel()
    }

    override fun renderViewState(state: ViewState) {
        // States not listed here are ignored, and each success or failure branch ends progress
        // before showing its feedback.
        when (state) {
            is EvviNexAuthViewState.ShowEvviNexLoginPage -> {
                passwordForgotEntryPoint = "forgot_password_from_evvinex_login"
            }

            is EvviNexAuthViewState.ShowEvviNexProvidePasswordPage -> {
                passwordForgotEntryPoint = "forgot_password_from_evvinex_provide_password"
            }

            is EvviNexAuthViewState.Processing -> {
                pushEvent(MainAuthViewEvent.ProgressStarted(useDialog = true))
            }

            is EvviNexAuthViewState.LoginSuccess -> {
                pushEvent(MainAuthViewEvent.ProgressFinished)
                parentView.showSuccessSnackbar(text = context.getString(R.string.module_auth_login_success, state.email))
            }

            is EvviNexAuthViewState.PasswordConfirmedSuccess -> {
                pushEvent(MainAuthViewEvent.ProgressFinished)
                parentView.showSuccessSnackbar(text = context.getString(R.string.module_auth_login_success, state.email))
            }

            is EvviNexAuthViewState.AuthRelatedFailure -> {
                pushEvent(MainAuthViewEvent.ProgressFinished)
                parentView.showErrorSnackbar(text = state.message)
            }

            is EvviNexAuthViewState.ForgotPasswordLinkSentSuccess -> {
                pushEvent(MainAuthViewEvent.ProgressFinished)
                rootView.activity().closeKeyboardWithDelay()
                // The email prompt is replaced by the confirmation dialog, whose reference is kept
                // so a later send can cancel it too.
                forgotPasswordDialog?.cancel()
                forgotPasswordDialog = ForgotPasswordDialogSupport.showForgotPasswordConfirmationDialog(rootView, context.getString(R.string.module_auth_forgot_password_confirmation_title), context.getString(R.string.module_auth_forgot_password_confirmation_message))
            }
        }
    }

    /**
     * Subclasses perform the login, and the password field's keyboard action calls this method.
     */
    abstract fun onLoginClicked()
}
