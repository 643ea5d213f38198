/*
 * Renders a medication's reminder buckets as a list with a status message, and edits a bucket's
 * time through the picker dialog. renderViewState turns a DataLoaded state into one
 * GlobalReminderViewItem per reminder. After layout it gives all their time labels the same width.
 * An EditClicked event configures and shows the picker dialog with this delegate as its event
 * target. The dialog answers with ReminderTimeSaved, which updates the matching item and aligns
 * the widths again.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details.globalreminder

import androidx.transition.activity
import androidx.transition.applyVisibility
import androidx.transition.getPx
import androidx.transition.inflate
import androidx.transition.show
import androidx.transition.showAllowingStateLoss
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.careapp.ui.modules.reminders.GlobalReminder
import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.ListViewDelegate
import com.talmetec.amalia.ui.ViewItem
import com.walmart.caredroid.R

class GlobalReminderViewDelegate(lifecycleOwner: LifecycleOwner, rootView: View)
    : ListViewDelegate(lifecycleOwner, rootView, resId = R.id.module_medication_global_reminder_list) {

    /**
     * Inflated into rootView; the status, title and add-button views are looked up inside it.
     */
    private val globalReminderRoot =
            context.inflate(R.layout.fragment_module_medication_global_reminder, rootView as ViewGroup, attachToRoot = true) as ViewGroup

    ////////// ERROR STATE VIEWS

    private val status = globalReminderRoot.findViewById<TextView>(R.id.module_medication_global_reminder_status)

    ///////// REGULAR STATE VIEWS

    val title = globalReminderRoot.findViewById<TextView>(R.id.module_medication_global_reminder_title)
    val customTimeAdd = globalReminderRoot.findViewById<TextView>(R.id.module_medication_global_reminder_custom_add_btn)

    /**
     * The cast holds because createViewItem only returns GlobalReminderViewItem.
     */
    private val reminderItems: List<GlobalReminderViewItem>
        get() = viewItems as List<GlobalReminderViewItem>

    /**
     * Each item comes from item_global_reminder; an item that is not a GlobalReminder fails with
     * ClassCastException.
     */
    override fun createViewItem(item: Any): ViewItem {
        val viewHolder = context.inflate(R.layout.item_global_reminder) as LinearLayout
        return GlobalReminderViewItem(this, viewHolder, item as GlobalReminder)
    }

    /**
     * Only DataLoaded is handled; other states leave the views unchanged. status must be non-null,
     * or !! throws.
     */
    override fun renderViewState(state: ViewState) {
        if (state is GlobalReminderState.DataLoaded) {
            // pre check the errors
            val data = state.data
            data.status!!.apply {
                // The message is chosen by enum ordinal: 0 or 3 and 4 give sync messages, 2 gives
                // edit-not-allowed, and any other ordinal gives 0. A 0 hides the status view
                // without changing its text; e.g. ordinal 1 hides it.
                val strResId = when (ordinal) {
                    0, 3 -> R.string.module_medication_global_reminder_status_sync_required
                    4 -> R.string.module_medication_global_reminder_status_global_reminders_sync_required
                    2 -> R.string.module_medication_global_reminder_status_edit_not_allowed
                    else -> 0
                }
                if (strResId != 0) {
                    status.setText(strResId)
                }
                status.applyVisibility(show = strResId != 0)
            }

            // Items are rebuilt before widths are measured; the last() call below needs at least
            // one reminder.
            refreshViewItems(data.globalReminders)

            // once laid out, align the widths of all time buckets
            reminderItems.last().reminderTime.afterMeasure { resetTimeBucketWidth() }

        }
    }

    /**
     * Find max width from all custom time bucket config layouts
     * In order to leave some space on right side
     */
    private fun resetTimeBucketWidth() {
        // A label's width is its measured text rounded up plus horizontal padding; e.g. 47.3 px of
        // text with 8 px each side gives 48 + 16 = 64. A label not yet laid out (width 0) counts
        // as 0, and an empty list makes max() null, which becomes 0.
        val maxWidth = reminderItems.map {
            it.reminderTime.run {
                if (width > 0) Math.ceil(paint.measureText(text.toString()).toDouble()).toInt() + totalPaddingLeft + totalPaddingRight else 0
            }
        }.max() ?: 0
        // If no label has been laid out, widths stay as they are; otherwise each label gets the
        // largest width plus getPx(16).
        if (maxWidth > 0) {
            reminderItems.forEach {
                it.reminderTime.setWidth(maxWidth + getPx(16))
                // make sure reminderIcon is shown
                it.reminderIcon.show()
            }
        }
    }

    init {
        // Handles the edit click from an item and the saved time from the dialog.
        propagateEventsTo {
            when(it) {
                is GlobalReminderViewEvent.EditClicked -> {
                    val viewItem = it.viewItem

                    // show the dialog
                    rootView.activity().supportFragmentManager.apply {
                        // Get the dialog
                        val dialog = findFragmentByTag("time_picker")
                                as GlobalReminderTimePickerDialogFragment? ?: GlobalReminderTimePickerDialogFragment()

                        // The dialog, whether newly created or found under "time_picker", is
                        // configured again on every click, so a reused instance switches to the
                        // clicked item.
                        dialog.apply {
                            globalReminder = viewItem.globalReminder
                            // Only the other buckets' serverTime values are forbidden, so the
                            // edited bucket may keep its own time; e.g. with three buckets, two
                            // entries remain.
                            restrictedTimes = reminderItems.filter { it != viewItem }.map { it.globalReminder.serverTime }.toCollection(ArrayList())
                            viewDelegate = this@GlobalReminderViewDelegate
                            // Must follow the globalReminder assignment, since it reads that
                            // reminder's bucket time.
                            cacheTime()
                        }

                        // show dialog allowing state loss
                        dialog.showAllowingStateLoss(fragmentManager = this, tag = "time_picker")
                    }
                }
                is GlobalReminderViewEvent.ReminderTimeSaved -> {
                    // set the changed time bucket back on the view
                    reminderItems.first { remItem -> remItem.globalReminder.reminderBucket.label == it.data.reminderBucket.label
                    }.apply {
                        // Set the globalReminder object
                        globalReminder.setLocalTime(it.data.reminderBucket.localTime)
                        // Mark reminder as checked
                        globalReminder.reminderChecked = true

                        // The item whose bucket label matches the saved one (first() throws if
                        // none matches) gets the new time, is marked checked and is redrawn.
                        refreshView()
                    }
                    // reset the maxWidth since the new set time may be greater than the current maxWidth
                    resetTimeBucketWidth()
                }
            }
        }

    }

}
