package com.evvinex.caredroid.careapp.model

/**
 * A new, unnamed medication row for the onboarding page, with the morning and evening reminders
 * (the common twice-a-day schedule) already on. Each read builds a new row.
 */
val emptySimpleMedWithCommonReminders: SimpleAddMed
    get() = SimpleAddMed(morningReminder = true, eveningReminder = true)
