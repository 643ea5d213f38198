/*
 * Saves, in named shared preferences, the current UTC time against a key made of the member id and
 * the bucket id.
 */
package com.evvinex.caredroid.careapp.ui.cards.trackers.reminders

import com.evvinex.caredroid.sharedpref.ManagedSharedPreferences
import com.evvinex.caredroid.utils.DateUtils

object TrackerRemindersCardRepository : ManagedSharedPreferences("tracker_reminders_card_repository") {

    fun getKey(memberId: String, bucket: TrackerRemindersBucket) = memberId + "_" + bucket.id

    fun setBucketDoneAction(personId: String, bucket: TrackerRemindersBucket) {
        var key = getKey(personId, bucket)
        setBy(key, DateUtils.getTimeNowUTCStr())
    }
}
