/*
 * Builds the two dialogs of the forgot-password flow on the root view's context: the email
 * request, whose OK button is handled by ForgotPasswordClickListener, and a plain confirmation.
 * Both dialogs are shown before they are returned, so callers get a dialog that is already on
 * screen.
 */
package com.evvinex.caredroid.auth.carezoneauth

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.evvinex.caredroid.careapp.ui.components.ComponentAlertDialogBuilder
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldEmail

/**
 * The dialogs of the forgot-password link on the EvviNex sign-in pages.
 */
object ForgotPasswordDialogSupport {

    /**
     * Asks for the account's email, prefilled with [email]. A valid email goes to
     * [onRequestPasswordClicked] and closes the dialog; an invalid one keeps it open.
     */
    fun displayForgotPassword(
        rootView: View,
        email: String,
        title: String,
        message: String,
        onRequestPasswordClicked: (String) -> Unit
    ): AlertDialog {
        // editText may be null, in which case the field starts empty.
        val emailField = ComponentFormFieldEmail(rootView.context).apply { editText?.setText(email) }
        // getButton returns the buttons only after the dialog has been shown, which is why show()
        // runs inside this chain.
        val dialog = ComponentAlertDialogBuilder(rootView.context)
            .setTitle(title)
            .setMessage(message)
            .setView(emailField)
            .setPositiveButton(android.R.string.ok, null)
            .setNegativeButton(android.R.string.cancel, null)
            .show()
        // Set after show, so the button does not close the dialog by itself.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            .setOnClickListener(ForgotPasswordClickListener(dialog, emailField, rootView, onRequestPasswordClicked))
        return dialog
    }

    /** Tells the user that the link was sent. */
    fun showForgotPasswordConfirmationDialog(rootView: View, title: String, message: String): AlertDialog =
        ComponentAlertDialogBuilder(rootView.context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
}
