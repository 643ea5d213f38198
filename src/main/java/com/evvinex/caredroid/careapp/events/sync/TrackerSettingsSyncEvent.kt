/*
 * Sealed set of tracker-settings sync phases. localId and the exception are only constructor
 * parameters, so receivers can read just the subtype.
 */
package com.evvinex.caredroid.careapp.events.sync

import com.evvinex.caredroid.CareDroidException

sealed class TrackerSettingsSyncEvent(localId: Long) {

    class StartTrackerSettingsSyncEvent(localId: Long) : TrackerSettingsSyncEvent(localId)

    class FinishTrackerSettingsSyncEvent(localId: Long) : TrackerSettingsSyncEvent(localId)

    class FailureTrackerSettingsSyncEvent(localId: Long, exception: CareDroidException) : TrackerSettingsSyncEvent(localId)

}
