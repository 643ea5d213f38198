/*
 * Shows a tracker's reminders as text lines, one per recurrence rule, each listing that rule's
 * times in sorted order, or an add-reminder prompt when there are none. setReminders first groups
 * reminder times by their parsed rule in rrules. It then turns each rule into a "day at times"
 * string, used as a key in rulePerTimes, and those keys become the lines of details. The edit
 * button and the add prompt share one click listener.
 */
package com.evvinex.caredroid.careapp.ui.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.applyVisibility
import androidx.transition.isPresent
import com.evvinex.caredroid.careapp.model.SampleReminder
import com.evvinex.caredroid.careapp.ui.modules.common.BaseRemindersEdit
import com.evvinex.caredroid.careapp.ui.modules.common.ExpandedReminder
import com.evvinex.caredroid.careapp.ui.utils.EventRecurrenceUtils
import com.evvinex.caredroid.careapp.ui.utils.Formatter
import com.evvinex.caredroid.utils.StringExt
import com.walmart.caredroid.R
import java.util.Collections

class TrackerViewerRemindersView : ConstraintLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    init {
        inflate(context, R.layout.view_tracker_viewer_reminders, this)
    }

    val addReminders: TextView = findViewById(R.id.view_tracker_viewer_reminders_add_reminder)
    val editButton: ImageView = findViewById(R.id.view_tracker_viewer_reminders_edit_button)
    val details: TextView = findViewById(R.id.view_tracker_viewer_reminders_details)

    /**
     * The same listener serves both the empty state and the filled state, so either one opens the
     * same editor.
     */
    fun setOnEditClickListener(listener: View.OnClickListener?) {
        editButton.setOnClickListener(listener)
        addReminders.setOnClickListener(listener)
    }

    fun setReminders(reminders: List<SampleReminder>) {
        // The add prompt and the details text are shown in opposite cases.
        addReminders.applyVisibility(!reminders.isPresent())
        details.applyVisibility(reminders.isPresent())

        val context = context

        val rrules = ExpandedReminder.ConsolidatedReminders()
        // Keyed by the finished display line; the value is the time list behind it.
        val rulePerTimes: HashMap<String, BaseRemindersEdit.RemindAtList> = ExpandedReminder.ConsolidatedFormattedReminders()
        rrules.clear()
        reminders.forEach { reminder ->
            val rrule = EventRecurrenceUtils.parseRRule(reminder.rRule)
            // Reminders with the same parsed rule accumulate into one list.
            val list: BaseRemindersEdit.RemindAtList =
                if (!rrules.containsKey(rrule)) {
                    BaseRemindersEdit.RemindAtList()
                } else {
                    rrules[rrule] ?: BaseRemindersEdit.RemindAtList()
                }
            list.add(reminder.remindAt)
            // Re-sorted after every add, so each rule's times stay in time order.
            Collections.sort(list, Formatter.TimeComparatorString())
            rrules[rrule] = list
        }

        rulePerTimes.clear()
        val atPart = context.getString(R.string.reminder_format_part_at)
        val separator = context.getString(R.string.words_list_separator)
        rrules.keys.forEach { rrule ->
            val day = EventRecurrenceUtils.formatRRule(context, rrule)
            // A rule whose formatted day text is null or empty yields no line.
            if (!day.isNullOrEmpty()) {
                val strBuilder = StringBuilder(day)
                // Example: with atPart "at" and separator ",", a line reads "Mon at 8:00, 20:00".
                strBuilder.append(" ").append(atPart).append(" ")
                val times = rrules[rrule]
                if (times != null && !times.isEmpty()) {
                    times.formattedList() // init formatted cache list
                    strBuilder.append(StringExt.join(times.formattedList().iterator(), "$separator "))
                    val suffix: String? = null
                    if (!TextUtils.isEmpty(suffix)) {
                        strBuilder.append(" ").append(suffix)
                    }
                    // Two rules that format to the same text collapse into one key, keeping the
                    // times of the last one processed.
                    rulePerTimes[strBuilder.toString()] = times
                }
            }
        }

        val addressRows = rulePerTimes.keys

        // One line per key, in the map's iteration order.
        details.text = addressRows.joinToString("\n")
    }

}
