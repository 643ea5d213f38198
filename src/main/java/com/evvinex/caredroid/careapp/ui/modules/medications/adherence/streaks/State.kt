package com.evvinex.caredroid.careapp.ui.modules.medications.adherence.streaks

/**
 * Where a person's adherence streak stands today.
 */
enum class State {
    /** Nothing to show: no reminders, or today's doses are not all done yet. */
    NONE,
    /** Today's doses are all done and the streak goes on. */
    ACTIVE,
    /** The streak was broken. */
    BROKEN,
    /** Today's finished day makes the streak longer than the best one so far. */
    NEW_RECORD
}
