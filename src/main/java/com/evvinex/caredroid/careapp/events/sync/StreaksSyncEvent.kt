/*
 * Sealed set of streak sync events for one person: a start, a finish and a failure. Each exposes
 * the person's local id, and the subtype gives the phase.
 */
package com.evvinex.caredroid.careapp.events.sync

import com.evvinex.caredroid.CareDroidException

sealed class StreaksSyncEvent(val personLocalId: Long) {

    class StartStreaksSyncEvent(personLocalId: Long) : StreaksSyncEvent(personLocalId)

    class FinishStreaksSyncEvent(personLocalId: Long) : StreaksSyncEvent(personLocalId)

    class FailureStreaksSyncEvent(personLocalId: Long, exception: CareDroidException) : StreaksSyncEvent(personLocalId)

}
