/*
 * Handles a tap on the create-account link of the login screen. It logs an analytics screen
 * interaction, carries the email over only if it passes validation, clears both fields and pushes
 * a CreateWalmartAccountClicked event through the delegate.
 */
package com.evvinex.caredroid.auth.carezoneauth

import android.view.View
import com.evvinex.caredroid.analytics.AnalyticsEvent

class EvviNexLoginClickListener(private val target: EvviNexLoginViewDelegate) : View.OnClickListener {

    override fun onClick(v: View) {

        val screenInteractionName = "Sign in with WM"
        val property = AnalyticsEvent.Builder().screenInteraction()
        property.customProperty("Screen name", "CZ login")
        property.customProperty("Screen type", "Authentication flow")
        property.customProperty("Interaction name", screenInteractionName)
        property.trackEvent()


        // An invalid email does not block navigation; it is passed on as an empty string instead.
        val email = if (target.emailField.ensureValidEmail()) target.emailField.trimmedText else ""
        target.emailField.clear()
        target.passwordField.clear()
        target.passwordField.clearFocus()

        // Trigger moving to the WalmartAuth view
        target.pushEvent(EvviNexAuthViewEvent.CreateWalmartAccountClicked(email = email))
    }
}
