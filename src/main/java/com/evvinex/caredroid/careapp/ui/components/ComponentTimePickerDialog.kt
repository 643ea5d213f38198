/*
 * Extends the platform time picker so that setupDialogTheme runs each time the dialog is shown.
 * Its nested listener type is just the platform listener under this component's name.
 */
package com.evvinex.caredroid.careapp.ui.components

import android.app.TimePickerDialog
import android.content.Context

import androidx.transition.setupDialogTheme

class ComponentTimePickerDialog(
        context: Context,
        listener: OnTimeSetListener?,
        hourOfDay: Int,
        minute: Int,
        is24HourView: Boolean
) : TimePickerDialog(context, listener, hourOfDay, minute, is24HourView) {
    override fun show() {
        // The theme step runs only after super.show(), when the dialog has been shown.
        super.show()
        this.setupDialogTheme()
    }

    interface OnTimeSetListener : TimePickerDialog.OnTimeSetListener
}
