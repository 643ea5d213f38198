/*
 * Lets the parent of the reminder time picker dialog supply the view delegate that receives the
 * picked time, or null.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details.globalreminder

import com.talmetec.amalia.ui.BaseViewDelegate

/**
 * Implemented by the parent of a [GlobalReminderTimePickerDialogFragment]: it hands the dialog the
 * view delegate that receives the picked time, or null when it has none.
 */
interface GlobalReminderTimePickerDelegateProvider {
    fun viewDelegateProvider(): BaseViewDelegate?
}
