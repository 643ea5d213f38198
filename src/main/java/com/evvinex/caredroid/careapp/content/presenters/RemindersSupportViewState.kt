package com.evvinex.caredroid.careapp.content.presenters

import com.talmetec.amalia.core.ViewState

/**
 * Whether every reminder of the person can be scheduled by this version of the app.
 */
sealed class RemindersSupportViewState : ViewState {

    /** At least one medication or tracker reminder has a recurrence this app cannot schedule. */
    object UnsupportedReminder : RemindersSupportViewState()

    /** Every reminder can be scheduled. */
    object AllRemindersSupported : RemindersSupportViewState()
}
