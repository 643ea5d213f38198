package com.evvinex.caredroid.careapp.ui.modules.reminders

/**
 * Whether the global reminders of a medication can be edited. The reminder view picks its message
 * by ordinal (0 and 3: sync required, 2: edit not allowed, 4: global reminders sync required), so
 * the order of the constants matters.
 */
enum class MedicationStatus {
    /** The medication itself has not reached the server yet. */
    NOT_SYNCED,
    /** Everything is synced: the reminders can be edited. */
    OK,
    /** Editing over the network is not allowed right now. */
    NETWORK_EDIT_NOT_ALLOWED,
    /** Kept for the ordinal the view reads as "sync required". */
    SYNC_REQUIRED,
    /** Another medication holding the global reminders has unsynced changes. */
    GLOBAL_REMINDER_NOT_SYNCED
}
