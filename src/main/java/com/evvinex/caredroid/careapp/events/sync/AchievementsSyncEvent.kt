/*
 * Sealed set of achievement sync events for one person: a start, a finish and a failure. Each
 * carries the person's local id as a readable property, and receivers tell the phase from the
 * subtype.
 */
package com.evvinex.caredroid.careapp.events.sync

import com.evvinex.caredroid.CareDroidException

sealed class AchievementsSyncEvent(val personLocalId: Long) {

    class StartAchievementsSyncEvent(personLocalId: Long) : AchievementsSyncEvent(personLocalId)

    class FinishAchievementsSyncEvent(personLocalId: Long) : AchievementsSyncEvent(personLocalId)

    class FailureAchievementsSyncEvent(personLocalId: Long, exception: CareDroidException) : AchievementsSyncEvent(personLocalId)

}
