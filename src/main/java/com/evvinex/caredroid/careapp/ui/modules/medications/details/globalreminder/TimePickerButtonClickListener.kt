/*
 * Handles the picker dialog's button clicks: Done saves the picked time and notifies the view
 * delegate only when no other bucket already uses it, and Cancel simply dismisses.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details.globalreminder

import androidx.transition.toast
import android.view.View
import com.evvinex.caredroid.utils.DateUtils
import com.walmart.caredroid.R

// button 0 is the positive button, 1 the negative one
internal class TimePickerButtonClickListener(val button: Int, val showListener: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        // Values other than 0 and 1 do nothing.
        when (button) {
            0 -> {
                // The cast throws unless showListener is a DialogShowListener, and it smart-casts
                // the lines below.
                showListener as DialogShowListener
                showListener.fragment.apply {
                    // dismiss ONLY if the selection is not duplicate, else you should toast a message
                    if (restrictedTimes.contains(localTime.toString(DateUtils.HH_mm))) {
                        requireContext().toast(resId = R.string.module_medication_global_reminder_duplicate_time_bucket)
                    }
                    else {
                        // A unique time is written to the reminder, sent as ReminderTimeSaved, and
                        // the dialog closes; a duplicate only shows the toast and keeps it open.
                        globalReminder.setLocalTime(localTime)
                        showListener.fragment.viewDelegate.pushEvent(GlobalReminderViewEvent.ReminderTimeSaved(globalReminder))
                        showListener.fragment.dismiss()
                    }
                }
            }
            1 -> (showListener as DialogShowListener).fragment.dismiss()
        }
    }
}
