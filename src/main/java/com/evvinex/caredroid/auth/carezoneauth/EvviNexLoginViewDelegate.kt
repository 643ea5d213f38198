/*
 * Drives the login page. It inflates the login layout through the base delegate, wires the sign-in
 * button to onLoginClicked and the create-account link to EvviNexLoginClickListener, and fills the
 * email and password fields from ShowEvviNexLoginPage view states. onLoginClicked validates the
 * input, drops focus and closes the keyboard before deciding anything. Only for valid input does
 * it track the interaction, then push a progress event followed by a login request through
 * pushEvent.
 */
package com.evvinex.caredroid.auth.carezoneauth

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.transition.activity
import androidx.transition.closeKeyboardWithDelay
import com.evvinex.caredroid.analytics.AnalyticsEvent
import com.evvinex.caredroid.auth.R
import com.evvinex.caredroid.auth.main.MainAuthViewEvent
import com.evvinex.caredroid.careapp.ui.components.buttons.PillButton
import com.evvinex.caredroid.careapp.ui.components.buttons.TertiaryButton
import com.talmetec.amalia.core.ViewState

@SuppressLint("InflateParams")
class EvviNexLoginViewDelegate constructor(
    lifecycleOwner: LifecycleOwner,
    layoutInflater: LayoutInflater,
    parentView: FrameLayout
) : BaseEvviNexAuthViewDelegate(lifecycleOwner, layoutInflater, parentView, R.layout.module_auth_content_evvinex_login) {

    // ================================================================
    // region Views

    val signinWithEvviNexButton = findViewById<PillButton>(R.id.module_auth_button_sign_in_with_cz)
    val createWalmartAccountLink = findViewById<TertiaryButton>(R.id.module_auth_link_create_walmart_account)

    // endregion
    // ================================================================

    init {

        signinWithEvviNexButton.setOnClickListener { onLoginClicked() }

        // Passing this delegate gives the listener access to the shared email and password fields
        // and to pushEvent.
        createWalmartAccountLink.setOnClickListener(EvviNexLoginClickListener(this))

        // The formatted terms caption is built but not shown
        val termsOfUse = getString(R.string.module_auth_link_terms_of_use)
        val privacyPolicy = getString(R.string.module_auth_link_privacy_policy)
        val copyrightPolicy = getString(R.string.module_auth_link_copyright_policy)
        val termsOfUseAndPrivacyPolicyFormat = context.getString(R.string.module_auth_caption_tos, termsOfUse, privacyPolicy, copyrightPolicy)
    }

    // ================================================================
    // region Logic

    override fun onLoginClicked() {

        // Validate the input
        val isInputValid = emailField.ensureValidEmail() && passwordField.ensureValidPassword()
        // Because of the && above, the password is only checked once the email passes, so an
        // invalid email shows only the email error; focus is dropped either way.
        emailField.clearFocus()
        passwordField.clearFocus()

        // The keyboard is closed even for rejected input, because this runs before the early
        // return below.
        rootView.activity().closeKeyboardWithDelay()

        if (!isInputValid) {
            return
        }

        // Track
        val property = AnalyticsEvent.Builder().screenInteraction()
        property.customProperty("Screen name", "CZ login")
        property.customProperty("Screen type", "Authentication flow")
        property.customProperty("Interaction name", "Sign in with CZ")
        property.trackEvent()

        // Request the auth
        pushEvent(MainAuthViewEvent.ProgressStarted(context.getString(R.string.module_auth_progress_authenticating), true))
        pushEvent(EvviNexAuthViewEvent.RequestLogin(
            email = emailField.text,
            password = passwordField.text
        ))
    }

    // region ViewDelegate
    // ================================================================

    override fun renderViewState(state: ViewState) {
        // The base class renders first. Only the login-page state then overwrites both fields with
        // the email and password it carries.
        super.renderViewState(state)

        if (state is EvviNexAuthViewState.ShowEvviNexLoginPage) {

            emailField.text = state.email
            passwordField.text = state.password
        }
    }

    // endregion
    // endregion
    // ================================================================
}
