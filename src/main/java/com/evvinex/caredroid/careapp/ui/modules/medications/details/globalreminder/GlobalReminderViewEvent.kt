/*
 * Events for the global reminder list: EditClicked carries the row being edited, and
 * ReminderTimeSaved carries the GlobalReminder whose time was saved.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details.globalreminder

import com.evvinex.caredroid.careapp.ui.modules.reminders.GlobalReminder
import com.talmetec.amalia.core.ViewEvent

internal sealed class GlobalReminderViewEvent(): ViewEvent {

    class EditClicked(val viewItem: GlobalReminderViewItem) : GlobalReminderViewEvent()

    class ReminderTimeSaved(val data: GlobalReminder) : GlobalReminderViewEvent()


   }
