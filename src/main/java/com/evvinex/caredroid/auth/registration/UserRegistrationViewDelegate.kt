/*
 * Builds the registration success screen. It inflates the layout and binds the message text and
 * the continue button. A tap records an analytics interaction and then sends ContinueClicked to
 * whatever observes the delegate. Rendering works the other way: it fills the message with the
 * migrated email and shows that email in bold black.
 */
package com.evvinex.caredroid.auth.registration

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import androidx.lifecycle.LifecycleOwner
import app.helpers.AppHelper
import com.evvinex.caredroid.auth.R
import com.evvinex.caredroid.careapp.ui.components.buttons.PillButtonPrimary
import com.evvinex.caredroid.careapp.ui.components.textviews.ComponentSpannableTextView
import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.BaseViewDelegate

/**
 * Inflating with a null parent is deliberate here, because the detached view is handed to the base
 * class; the annotation silences the lint warning about that.
 */
@SuppressLint("InflateParams")
class UserRegistrationViewDelegate(
    lifecycleOwner: LifecycleOwner,
    layoutInflater: LayoutInflater
) : BaseViewDelegate(
    lifecycleOwner = lifecycleOwner,
    view = layoutInflater.inflate(R.layout.module_auth_content_registration, null)
) {
    val userMessage: ComponentSpannableTextView
    val continueBtn: PillButtonPrimary

    init {
        userMessage = findViewById(R.id.module_auth_registration_message)
        continueBtn = findViewById(R.id.module_auth_registration_btn_continue)
        // The analytics event is tracked before pushEvent, so the interaction is recorded before
        // the event reaches its handler.
        continueBtn.setOnClickListener {
            val property = AppHelper.screenInteractionProperty(
                "Success",
                "screenName",
                "Next",
                "interactionName",
                "Screen name",
                "Success",
                "Screen type",
                "Authentication flow"
            )
            property.customProperty("Interaction name", "Next")
            property.trackEvent()

            pushEvent(UserRegistrationViewEvent.ContinueClicked)
        }
    }

    /**
     * Only ShowMigrationSuccessPage changes the view; every other state passes through the when
     * untouched.
     */
    override fun renderViewState(state: ViewState) {
        when (state) {
            is UserRegistrationViewState.ShowMigrationSuccessPage -> {
                // The email is first formatted into the string resource, and boldify then restyles
                // that same substring inside the finished text.
                userMessage.text = context.getString(R.string.module_auth_registration_use_this_email, state.email)
                userMessage.boldify(Color.BLACK, listOf(state.email))
            }
        }
    }
}
