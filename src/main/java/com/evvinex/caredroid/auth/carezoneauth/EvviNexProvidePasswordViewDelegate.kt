/*
 * Drives the provide-password page, where the email is shown but cannot be edited and only a
 * password is asked for. The continue button calls onLoginClicked, which validates the password
 * alone, drops focus and closes the keyboard. Only on success does it track the step and push a
 * progress event, followed by a RequestPasswordConfirmation carrying the shown email and the typed
 * password. The email field is filled from ShowEvviNexProvidePasswordPage view states, while the
 * password is not.
 */
package com.evvinex.caredroid.auth.carezoneauth

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.transition.activity
import androidx.transition.closeKeyboardWithDelay
import androidx.transition.convertAttrResToColorRes
import com.evvinex.caredroid.analytics.AnalyticsEvent
import com.evvinex.caredroid.auth.R
import com.evvinex.caredroid.auth.main.MainAuthViewEvent
import com.evvinex.caredroid.careapp.ui.components.R as ComponentsR
import com.evvinex.caredroid.careapp.ui.components.buttons.PillButtonPrimary
import com.talmetec.amalia.core.ViewState

@SuppressLint("InflateParams")
class EvviNexProvidePasswordViewDelegate constructor(
    lifecycleOwner: LifecycleOwner,
    layoutInflater: LayoutInflater,
    parentView: FrameLayout
) : BaseEvviNexAuthViewDelegate(lifecycleOwner, layoutInflater, parentView, R.layout.module_auth_content_evvinex_provide_password) {

    // ================================================================
    // region Views

    val continueBtn = findViewById<PillButtonPrimary>(R.id.module_auth_evvinex_provide_password_btn_continue)

    // endregion
    // ================================================================

    init {

        // Continue button
        continueBtn.setOnClickListener { onLoginClicked() }

        // Disable the email field
        emailField.apply {
            val disabledColor = context.convertAttrResToColorRes(ComponentsR.attr.colorDisabled)
            // If editText is null, the field keeps its enabled state and its normal text color.
            editText?.let {
                it.isEnabled = false
                it.setTextColor(disabledColor)
            }
        }
    }

    // ================================================================
    // region Logic

    override fun onLoginClicked() {

        // The email is not checked here, because it comes from view state and its input is
        // disabled in init.
        val isPasswordValid = passwordField.ensureValidPassword()
        passwordField.clearFocus()

        // The keyboard closes even when the password turns out to be invalid.
        rootView.activity().closeKeyboardWithDelay()

        if (!isPasswordValid) {
            return
        }

        // Track
        val property = AnalyticsEvent.Builder().screenInteraction()
        property.customProperty("Screen name", "CZ verify")
        property.customProperty("Screen type", "Authentication flow")
        property.customProperty("Interaction name", "Next")
        property.trackEvent()

        // Request the auth
        pushEvent(MainAuthViewEvent.ProgressStarted(context.getString(R.string.module_auth_progress_authenticating), true))
        // emailField.text holds whatever the last ShowEvviNexProvidePasswordPage state set.
        pushEvent(EvviNexAuthViewEvent.RequestPasswordConfirmation(
            email = emailField.text,
            password = passwordField.text
        ))
    }

    // region ViewDelegate
    // ================================================================

    override fun renderViewState(state: ViewState) {
        super.renderViewState(state)

        // Only the email is restored; the password field keeps what the user typed.
        if (state is EvviNexAuthViewState.ShowEvviNexProvidePasswordPage) {

            emailField.text = state.email
        }
    }

    // endregion
    // endregion
    // ================================================================
}
