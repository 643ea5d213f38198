/*
 * Shows a time-picker dialog for one reminder bucket and reports the chosen time to a view
 * delegate. Before showing it, the caller sets globalReminder, restrictedTimes and viewDelegate
 * and then calls cacheTime. onCreateDialog starts the picker at hourSet/minuteSet, and
 * onTimeChanged keeps those fields current. Once the dialog is shown, DialogShowListener gives
 * both buttons a TimePickerButtonClickListener, which reads localTime and checks it against
 * restrictedTimes. It then either shows a toast or pushes ReminderTimeSaved. When the fragment is
 * recreated, onSaveInstanceState parcels the reminder and the restricted list, and onCreate reads
 * them back.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details.globalreminder

import androidx.transition.hide
import androidx.transition.show
import androidx.transition.inflate
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import com.evvinex.caredroid.careapp.ui.components.ComponentAlertDialogBuilder
import com.evvinex.caredroid.careapp.ui.modules.reminders.GlobalReminder
import com.evvinex.caredroid.pods.dialog.PatchedDialogFragment
import com.talmetec.amalia.ui.BaseViewDelegate
import com.walmart.caredroid.R
import org.joda.time.LocalTime

/**
 * Dialog displayed to user to set time for a bucket
 */
class GlobalReminderTimePickerDialogFragment : PatchedDialogFragment(), TimePicker.OnTimeChangedListener {

    /**
     * Bundle keys that onSaveInstanceState writes and onCreate reads back.
     */
    companion object {
        private const val KEY_GLOBAL_REMINDER = "key_global_reminder"
        private const val KEY_RESTRICTED_TIMES = "key_restricted_times"

        // default is 8am
        private const val DEFAULT_HOUR = 8
        private const val DEFAULT_MINUTE = 0
    }

    /**
     * Receives ReminderTimeSaved when Done is accepted. It is assigned by the code that shows the
     * dialog or, in onAttach, from the parent fragment.
     */
    lateinit var viewDelegate: BaseViewDelegate

    /**
     * Must be set before onCreateDialog runs: it supplies the bucket label for the headline, the
     * medication names and, through cacheTime, the starting time.
     */
    lateinit var globalReminder: GlobalReminder

    /**
     * Times of the other buckets. The picked time, formatted with DateUtils.HH_mm, is rejected
     * only on an exact string match with one of them.
     */
    lateinit var restrictedTimes: ArrayList<String>
    /**
     * In case we rotate the device, we cache time already changed
     */
    private var hourSet = DEFAULT_HOUR
    private var minuteSet = DEFAULT_MINUTE

    /**
     * Copies hour and minute from the reminder's bucket time into hourSet/minuteSet, replacing any
     * picker change; call it after globalReminder is set.
     */
    fun cacheTime() {
        hourSet = globalReminder.reminderBucket.localTime.hourOfDay
        minuteSet = globalReminder.reminderBucket.localTime.minuteOfHour
    }

    /**
     * Built from the current clock time with hour and minute replaced, so seconds and milliseconds
     * come from the clock; e.g. hourSet 8 and minuteSet 0 give 08:00 plus the current seconds.
     */
    val localTime: LocalTime
        get() = LocalTime().withHourOfDay(hourSet).withMinuteOfHour(minuteSet)

    /**
     * If there is no parent provider, or it returns null, the elvis return skips the assignment
     * and keeps any delegate set before the dialog was shown.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Take the parent's view delegate, if it provides one
        viewDelegate = (parentFragment as GlobalReminderTimePickerDelegateProvider?)?.viewDelegateProvider() ?: return
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On recreation with no parent delegate available, the dialog closes itself and nothing is
        // restored.
        if (savedInstanceState != null &&
                (parentFragment as GlobalReminderTimePickerDelegateProvider?)?.viewDelegateProvider() == null) {
            dismissAllowingStateLoss()
            return
        }
        // cacheTime then takes the picker's start time from the restored reminder's bucket time.
        savedInstanceState?.getParcelable<GlobalReminder>(KEY_GLOBAL_REMINDER)?.apply {
            globalReminder = this
            cacheTime()
        }

        savedInstanceState?.getStringArrayList(KEY_RESTRICTED_TIMES)?.apply {
            restrictedTimes = this
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogContext = requireContext()
        val layout = dialogContext.inflate<View>(R.layout.global_reminder_time_picker_layout)

        val timePicker = layout.findViewById<TimePicker>(R.id.time_picker_layout)
        // The headline names the bucket label: morning, afternoon, evening or bedtime; any other
        // label throws IllegalStateException and the dialog is not created.
        val headline = layout.findViewById<TextView>(R.id.global_reminder_time_picker_headline)
        val meds = layout.findViewById<TextView>(R.id.global_reminder_time_picker_medications)
        val medsTitle = layout.findViewById<TextView>(R.id.global_reminder_time_picker_medications_title)

        // initialize the picker with the cached time
        timePicker.currentHour = hourSet
        timePicker.currentMinute = minuteSet
        // Follows the device's 12/24-hour setting.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(timePicker.context))
        // Each picker change only updates hourSet/minuteSet; nothing is saved until Done.
        timePicker.setOnTimeChangedListener(this)

        // set the appropriate strings
        headline.text = getString(R.string.time_picker_global_reminder_title, getString(when (globalReminder.reminderBucket.label) {
            "morning" -> R.string.item_global_reminder_bucket_morning_label
            "afternoon" -> R.string.item_global_reminder_bucket_afternoon_label
            "evening" -> R.string.item_global_reminder_bucket_evening_label
            "bedtime" -> R.string.item_global_reminder_bucket_night_label
            else -> throw IllegalStateException("Unsupported reminder label: ${globalReminder.reminderBucket.label}")
        }))

        // With no associated medications, a "none" text is shown and the title hidden; otherwise
        // the names go one per line, e.g. two names give two lines.
        if (globalReminder.associatedMedicationNames.isEmpty()) {
            meds.text = getString(R.string.time_picker_global_reminder_meds_affected_none)
            medsTitle.hide()
        }
        else {
            medsTitle.show()
            meds.text = globalReminder.associatedMedicationNames.joinToString("\n")
        }

        // Both buttons get null listeners here; the real handlers are attached in onShow, so Done
        // can leave the dialog open on a duplicate time.
        return ComponentAlertDialogBuilder(requireContext())
                .setView(layout)
                .setCancelable(true)
                .setPositiveButton(
                        R.string.done,
                        // avoid dismissing right away
                        null
                )
                .setNegativeButton(R.string.cancel, null)
                .create()
                .apply {
                    // The listener holds this fragment, so the button handlers can reach
                    // localTime, restrictedTimes and viewDelegate.
                    setOnShowListener(DialogShowListener(this, this@GlobalReminderTimePickerDialogFragment))
                }


    }

    /**
     * Save instances, e.g. rotating case
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // Set current set
        globalReminder.setLocalTime(localTime)

        // The reminder is parceled after setLocalTime receives the picker's time; onCreate reads
        // both values back under the same keys.
        outState.putParcelable(KEY_GLOBAL_REMINDER, globalReminder)
        outState.putStringArrayList(KEY_RESTRICTED_TIMES, restrictedTimes)
    }

    override fun onTimeChanged(view: TimePicker, hourOfDay: Int, minute: Int) {
        hourSet = hourOfDay
        minuteSet = minute
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}

/**
 * onShow is used because AlertDialog's buttons are reachable only once it is shown; a click
 * listener set directly on a button replaces the dialog's dismiss-on-click behaviour. Index 0
 * means Done and 1 means Cancel.
 */
internal class DialogShowListener(private val alertDialog: AlertDialog, val fragment: GlobalReminderTimePickerDialogFragment) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(TimePickerButtonClickListener(0, this ))
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(TimePickerButtonClickListener(1, this))
    }

}
