/*
 * Decides whether a Reminder is supported: one with an empty rRule always is, while one with a
 * rule is only when its parsed freq is 4 or 5 and until is null or empty.
 */
package com.evvinex.caredroid.careapp.model

import com.evvinex.caredroid.careapp.model.base.Reminder
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence

fun Reminder.isSupported(): Boolean {
    var result = true
    if (rRule.isNotEmpty()) {
        val recurrence = EventRecurrence()
        recurrence.parse(rRule)
        val isRecurrenceWeekly = recurrence.freq == 4 || recurrence.freq == 5
        val hasNoEndDate = recurrence.until.isNullOrEmpty()
        // For example, a rule with freq 4 and an until value gives false.
        result = hasNoEndDate && isRecurrenceWeekly
    }
    return result
}
