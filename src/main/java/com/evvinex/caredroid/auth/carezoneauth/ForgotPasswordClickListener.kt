/*
 * Handles the submit tap of a forgot-password dialog. With a valid email it closes the keyboard,
 * hands the trimmed address to the supplied callback and dismisses the dialog; with an invalid one
 * it does nothing, so the dialog stays open.
 */
package com.evvinex.caredroid.auth.carezoneauth

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.transition.activity
import androidx.transition.closeKeyboardWithDelay
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldEmail

class ForgotPasswordClickListener(
    private val dialog: AlertDialog,
    private val emailField: ComponentFormFieldEmail,
    private val rootView: View,
    private val onRequestPasswordClicked: (String) -> Unit
) : View.OnClickListener {

    override fun onClick(view: View) {

        val isEmailValid = emailField.ensureValidEmail()
        if (isEmailValid) {

            rootView.activity().closeKeyboardWithDelay()

            val email = emailField.trimmedText
            onRequestPasswordClicked(email)

            // Dismissal comes after the callback, so the dialog is still showing while the
            // callback runs.
            dialog.dismiss()
        }
    }
}
