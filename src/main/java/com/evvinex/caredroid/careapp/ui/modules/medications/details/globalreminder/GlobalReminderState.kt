/*
 * Defines the one view state the reminder list renders: the loaded reminder data wrapped in
 * DataLoaded.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details.globalreminder

import com.talmetec.amalia.core.ViewState

sealed class GlobalReminderState : ViewState {
    class DataLoaded(val data: GlobalReminders) : GlobalReminderState()
}
