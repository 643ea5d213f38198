/*
 * Builds dashboard cards for one time bucket type of today's medication doses. getTimeBucketData
 * runs the adherence loader and resolver for the current person, in that person's time zone, and
 * keeps this type's buckets that still have actions. buildCard turns each bucket into a card
 * config. A change to data points or medications calls loadData to rebuild the cards. Skip and
 * schedule events from a card's embedded content go to AdherenceInteraction.
 */
package com.evvinex.caredroid.careapp.ui.cards.adherence.track

import androidx.transition.cardConfig
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.model.TimeBucket
import com.evvinex.caredroid.careapp.model.TimeBucketType
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.common.timebucket.TimeBucketPresenter
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceBucket
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceInteraction
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceLoader
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceResolver
import com.evvinex.caredroid.utils.DateUtils
import com.talmetec.amalia.core.ViewEvent
import com.walmart.caredroid.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import java.util.TimeZone

/**
 * Dashboard cards of today's scheduled medication doses of one time bucket type (earlier, ready or
 * upcoming): one card per time with open doses, listing its medications to mark taken or skip.
 */
class AdherenceCardPresenter(private val bucketType: TimeBucketType) : TimeBucketPresenter(), CardConfigEmitter {

    /**
     * The same analytics labels are used for every card of this presenter, whatever its bucket
     * type.
     */
    override val analyticsProvider: CardConfigAnalyticsProvider =
        CardConfigAnalyticsProvider(
            "Medication",
            "",
            "Medication reminder",
            "Dashboard"
        )

    /**
     * One owner id for each bucket type, so the three presenters' cards stay apart.
     */
    override val cardOwnerId: String = when (bucketType) {
        // The when has no else branch, so a new TimeBucketType fails to compile here and in
        // buildCard until it gets an owner id and a card type.
        TimeBucketType.EARLIER -> "ADHERENCE_EARLIER"
        TimeBucketType.READY -> "ADHERENCE_READY"
        TimeBucketType.UPCOMING -> "ADHERENCE_UPCOMING"
    }

    override fun observableModels(): List<Class<out BaseCachedModel>> =
        listOf(AdherenceDataPoint::class.java, Medication::class.java)

    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        // Both observed model classes trigger the same full reload; which class changed is not
        // used.
        loadData()
    }

    override suspend fun getTimeBucketData(): List<TimeBucket> {
        // The database load and the resolving run on the default dispatcher, off the caller's
        // thread.
        return withContext(Dispatchers.Default) {
            val person = currentPerson
            // now is taken in the person's zone, so toLocalDate below gives the person's today,
            // not the device's.
            val now = DateTime.now(DateTimeZone.forID(person.settings.timeZone))
            val loader = AdherenceLoader(Content.get(), person.localId, now)
            loader.run()
            val resolver = AdherenceResolver()
            resolver.resolve(loader)
            // Only the buckets of this presenter's type that still have doses to take
            resolver.getScheduledAdherenceAdapterItems(now.toLocalDate())
                .filter { it.type == bucketType && it.hasRemainingActions() }
        }
    }

    override fun buildCard(bucket: TimeBucket): CardConfig {
        // The cast expects the AdherenceBucket items that getTimeBucketData returns; any other
        // TimeBucket would throw here.
        val adherenceBucket = bucket as AdherenceBucket
        val timeZone = TimeZone.getTimeZone(currentPerson.settings.timeZone)
        val dateTime = DateUtils.getDateTimeFromTimestamp(adherenceBucket.mTimestamp, timeZone)
        val time = DateUtils.get12or24Hr(applicationContext, dateTime, timeZone)
        val count = adherenceBucket.mMedications.size

        return cardConfig {
            ownerId = cardOwnerId
            // The auxiliary id joins the owner id and the bucket id, so each time slot keeps its
            // own card. Bucket 7 of the ready presenter gets "ADHERENCE_READY_7".
            auxiliaryId = "${cardOwnerId}_${adherenceBucket.id}"
            data = adherenceBucket
            type = when (bucketType) {
                TimeBucketType.EARLIER -> CardTypeImpl.Red
                TimeBucketType.READY -> CardTypeImpl.Green
                TimeBucketType.UPCOMING -> CardTypeImpl.Grey
            }
            icon {
                id = R.drawable.icon_pharmacy
                tintId = R.color.color_primary
            }
            headline = time
            // The count both picks the plural form and fills it, so one medication and three
            // medications get their own wording.
            subheading = applicationContext.resources.getQuantityString(R.plurals.medications, count, count)
            embeddedContent {
                // The embedded content renders the whole bucket, and it is the source of the skip
                // and schedule events handled below.
                state = AdherenceCardViewState.RenderBucket(adherenceBucket)
            }
        }
    }

    override fun onViewEvent(event: ViewEvent) {
        // Only custom content events from the embedded view are handled; other card events are
        // ignored here.
        if (event is CardViewItemEvent.CustomContentEvent) {
            // The change is stored in the background; the data point change reloads the cards.
            val interaction = AdherenceInteraction(DateTime.now(DateTimeZone.forID(currentPerson.settings.timeZone)))
            when (val contentEvent = event.customContentEvent) {
                is AdherenceCardViewEvent.Skip -> interaction.skip(contentEvent.skipBucketAction, null)
                is AdherenceCardViewEvent.ScheduleChanged ->
                    interaction.scheduledChanged(contentEvent.scheduleChangedBucketAction, null)
            }
        }
    }
}
