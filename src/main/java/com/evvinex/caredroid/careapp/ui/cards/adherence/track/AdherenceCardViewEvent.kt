/*
 * Events the adherence card's custom content pushes when a medication is skipped or marked on
 * schedule, each carrying the adapter's bucket action unchanged.
 */
package com.evvinex.caredroid.careapp.ui.cards.adherence.track

import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceBucketAction
import com.talmetec.amalia.core.ViewEvent

sealed class AdherenceCardViewEvent : ViewEvent {
    class Skip(val skipBucketAction: AdherenceBucketAction.SkipBucketAction) : AdherenceCardViewEvent()
    class ScheduleChanged(val scheduleChangedBucketAction: AdherenceBucketAction.ScheduleChangedBucketAction) : AdherenceCardViewEvent()
}
