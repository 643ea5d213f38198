/*
 * Binds one GlobalReminder to a list row and keeps its checked flag in step with the row's
 * checkbox. The constructor renders the row and only then attaches listeners. Tapping the time or
 * the settings button pushes EditClicked to the delegate. Tapping the icon toggles the checkbox,
 * whose change listener writes the new state back. While the reminder is disabled, the row is
 * greyed out and those taps only show a toast.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details.globalreminder

import androidx.transition.toast
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.evvinex.caredroid.careapp.ui.modules.reminders.GlobalReminder
import com.evvinex.caredroid.careapp.ui.utils.Formatter
import com.evvinex.caredroid.utils.DateUtils
import com.talmetec.amalia.ui.ViewItem
import com.walmart.caredroid.R

internal class GlobalReminderViewItem (val viewDelegate: GlobalReminderViewDelegate, view: View, var globalReminder: GlobalReminder) : ViewItem(view),
    View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {


    val reminderTime: TextView  = view.findViewById(R.id.item_global_reminder_bucket_time)
    private val reminderCheckbox: CheckBox  = view.findViewById(R.id.item_global_reminder_checkbox)
    private val reminderLabel: TextView  = view.findViewById(R.id.item_global_reminder_bucket_label)
    val reminderIcon: ImageView  = view.findViewById(R.id.item_global_reminder_bucket_icon)
    private val reminderSettingsBtn : ImageButton  = view.findViewById(R.id.item_global_reminder_bucket_settings)


    init {
        // Runs before the listeners below are set, so setting the checkbox here does not call
        // onCheckedChanged.
        refreshView()

        reminderSettingsBtn.setOnClickListener(this)
        reminderTime.setOnClickListener(this)
        reminderIcon.setOnClickListener(this)
        reminderCheckbox.setOnCheckedChangeListener(this)

    }

    /**
     * Shows a toast when the reminder is disabled and returns the enabled flag, so callers can
     * stop handling the click.
     */
    private fun ensureEditAllowed() : Boolean {
        if(!globalReminder.enabled){
            rootView.context.toast(resId = R.string.module_medication_global_reminder_status_edit_not_allowed)
        }
        return globalReminder.enabled
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView) {
            // Any change to the checkbox, whether from the user or from toggle() in onClick, is
            // copied into globalReminder.
            reminderCheckbox -> {updateDataFromView()}
        }
    }


    override fun onClick(v: View) {
        when {
            v == reminderTime || v == reminderSettingsBtn -> {
                if(!ensureEditAllowed()) return
                // Syncs the checked state before handing this row to the delegate, so the event
                // carries current data.
                updateDataFromView()
                viewDelegate.pushEvent(GlobalReminderViewEvent.EditClicked(this))
            }
            v == reminderIcon -> {
                if(!ensureEditAllowed()) return
                reminderCheckbox.toggle()
            }

        }
    }



    fun refreshView()  {
        reminderCheckbox.isChecked = globalReminder.reminderChecked

        // The bucket time is first turned into HH_mm text, then passed to the formatter's 24-hour
        // conversion.
        reminderTime.text = Formatter.CZFormatter.getInstance().formatTimeFrom24H(globalReminder.reminderBucket.localTime.toString(DateUtils.HH_mm))

        // Only the four labels below are accepted; any other label throws IllegalStateException
        // from error(), here and in the icon mapping. The bedtime label uses the night string.
        reminderLabel.text = when(globalReminder.reminderBucket.label){
            "morning" -> rootView.resources.getString(R.string.item_global_reminder_bucket_morning_label)
            "afternoon" -> rootView.resources.getString(R.string.item_global_reminder_bucket_afternoon_label)
            "evening" -> rootView.resources.getString(R.string.item_global_reminder_bucket_evening_label)
            "bedtime" -> rootView.resources.getString(R.string.item_global_reminder_bucket_night_label)
            else -> error("Unsupported reminder label: ${globalReminder.reminderBucket.label}")
        }

        reminderIcon.setImageResource(when (globalReminder.reminderBucket.label) {
            "morning" -> R.drawable.icon_reminder_morning
            "afternoon" -> R.drawable.icon_reminder_noon
            "evening" -> R.drawable.icon_reminder_evening
            "bedtime" -> R.drawable.icon_reminder_bedtime
            else -> error("Unsupported reminder label: ${globalReminder.reminderBucket.label}")
        })

        // Disabling the checkbox blocks direct taps on it; icon and time taps are blocked
        // separately by ensureEditAllowed.
        reminderCheckbox.isEnabled  = globalReminder.enabled
        if (globalReminder.enabled) {
            reminderIcon.setColorFilter(getColor(R.color.spark100))
            reminderTime.setTextColor(getColor(R.color.color_primary))
        } else {
            reminderTime.setTextColor((getColor(R.color.color_on_surface_variant)))
            reminderIcon.setColorFilter(getColor(R.color.color_on_surface_variant))
        }


    }

    /**
     * Copies only the checked flag; the bucket time and label are never written from the view.
     */
    override fun updateDataFromView() {
        globalReminder.reminderChecked = reminderCheckbox.isChecked
    }

}
