/*
 * Builds dashboard cards for tracker reminders of one time bucket type and reacts to taps on them.
 * getTimeBucketData loads the person's reminders, turns each into a TrackerRemindersBucket and
 * keeps those not yet stored in the repository prefs whose type matches this presenter's;
 * buildCard turns each bucket into a CardConfig. The primary button records a pending bucket and
 * asks the module to open the tracker's edit action. A later Sample change rebuilds that card with
 * a success overlay and marks it done, and the card is removed when the overlay finishes. The
 * pending bucket is shared by onViewEvent, onContentChanged and the resume observer, and while it
 * is set both buttons do nothing.
 */
package com.evvinex.caredroid.careapp.ui.cards.trackers.reminders

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.transition.cardConfig
import androidx.transition.isSelfCareBeloved
import com.evvinex.caredroid.analytics.AnalyticsProperty
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.model.SampleReminder
import com.evvinex.caredroid.careapp.model.TimeBucket
import com.evvinex.caredroid.careapp.model.TimeBucketType
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.common.timebucket.TimeBucketPresenter
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry
import com.evvinex.caredroid.utils.DateUtils
import com.talmetec.amalia.core.ViewEvent
import com.walmart.caredroid.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.joda.time.DateTimeZone
import org.joda.time.format.ISODateTimeFormat
import unnamed.TrackersRemindersButtonsBuilder
import java.util.Locale
import java.util.TimeZone

/**
 * Each instance serves a single bucketType, which fixes its cardOwnerId and filters the buckets it
 * loads.
 */
class TrackerReminderCardPresenter(private val bucketType: TimeBucketType) : TimeBucketPresenter(), CardConfigEmitter {

    /**
     * Posts the delayed card update from onContentChanged onto the main thread.
     */
    private val mainLooper = Handler(Looper.getMainLooper())
    /**
     * Copy of the bucket whose edit screen was opened by the primary button. It is cleared on
     * resume or after the delayed Sample handling, and while it is non-null both button clicks are
     * ignored.
     */
    private var pendingAddDataBucket: TrackerRemindersBucket? = null

    override val analyticsProvider: CardConfigAnalyticsProvider =
        CardConfigAnalyticsProvider(
            "Tracking",
            "",
            "Tracking reminder",
            "Dashboard"
        )

    /**
     * A separate owner id per bucket type, so cards from the three presenters are told apart.
     */
    override val cardOwnerId: String = when (bucketType) {
        TimeBucketType.EARLIER -> "TRACKER_REMINDERS_EARLIER"
        TimeBucketType.READY -> "TRACKER_REMINDERS_READY"
        TimeBucketType.UPCOMING -> "TRACKER_REMINDERS_UPCOMING"
    }

    override fun observableModels() = listOf(Sample::class.java)

    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        when (dataClass) {
            Sample::class.java -> {
                cancelTimer()
                // Taken now: the dashboard resumes after a save's change, and clears what is
                // pending, before this run.
                val bucket = pendingAddDataBucket
                // The update runs 200 ms later on the main thread. If no bucket was captured,
                // nothing is rebuilt and only the pending field is cleared.
                mainLooper.postDelayed({
                    bucket?.let {
                        // Rebuilt with setupOverlay true, so this card shows the success overlay;
                        // the OverlayIsDone event later removes it.
                        setBucketCardConfig(it, buildCard(it, true))
                        pushDisplayTimeBucketCardsState()
                        // getTimeBucketData skips any bucket whose key is in
                        // TrackerRemindersCardRepository.prefs, so a done bucket is not loaded
                        // again.
                        TrackerRemindersCardRepository.setBucketDoneAction(currentPerson.id, it)
                    }
                    pendingAddDataBucket = null
                }, 200L)
            }
        }
    }

    /**
     * The cast throws ClassCastException if a TimeBucket of another class is passed; cards built
     * this way have no overlay.
     */
    override fun buildCard(timeBucket: TimeBucket) = buildCard(timeBucket as TrackerRemindersBucket, false)

    private fun buildCard(bucket: TrackerRemindersBucket, setupOverlay: Boolean) : CardConfig {
        val context = applicationContext
        // The !! throws if the registry returns null for the bucket's tracker type.
        val tracker = TrackingRegistry.getInstance().getTracker(bucket.trackerType)!!
        val trackerName = getString(tracker.mNameResId)
        val trackerNameLowerCase = trackerName.lowercase(Locale.getDefault())
        // The headline time is shown in the person's own time zone. TimeZone.getTimeZone falls
        // back to GMT for an unknown id.
        val timeZone = TimeZone.getTimeZone(currentPerson.settings.timeZone)
        val dateTime = DateUtils.getDateTimeFromTimestamp(bucket.timestamp, timeZone)
        val time = DateUtils.get12or24Hr(context, dateTime, timeZone)
        // Shadows the constructor property, so the card follows the bucket's own type rather than
        // the presenter's.
        val bucketType = bucket.type

        return cardConfig{
            auxiliaryId = bucket.id
            ownerId = cardOwnerId
            data = bucket
            // Colour marks urgency: red for earlier, green for ready and grey for upcoming.
            this.type = when (bucketType) {
                TimeBucketType.EARLIER -> CardTypeImpl.Red
                TimeBucketType.READY -> CardTypeImpl.Green
                TimeBucketType.UPCOMING -> CardTypeImpl.Grey
            }
            icon {
                id = tracker.mIconResId
            }

            val resources = applicationContext.resources
            headline = time
            // Only the EARLIER and READY subheadings take the tracker name; UPCOMING takes no
            // argument.
            subheading = when (bucketType) {
                TimeBucketType.EARLIER -> resources.getString(
                    R.string.card_trackers_reminders_subheading_earlier,
                    trackerName
                )
                TimeBucketType.READY -> resources.getString(R.string.card_trackers_reminders_subheading_ready, trackerName)
                TimeBucketType.UPCOMING -> resources.getString(R.string.card_trackers_reminders_subheading_upcoming)
            }

            // Each type has a self-care text and a someone-else text. The second adds the
            // contact's bestFitName before the lowercased tracker name, and both UPCOMING texts
            // also take the time.
            body = when (bucketType) {
                TimeBucketType.EARLIER -> {
                    if (currentPerson.isSelfCareBeloved()) {
                        resources.getString(R.string.card_trackers_reminders_body_earlier_self_care, trackerNameLowerCase)
                    } else {
                        resources.getString(
                            R.string.card_trackers_reminders_body_earlier_someone_else,
                            currentPerson.contact.bestFitName,
                            trackerNameLowerCase
                        )
                    }
                }
                TimeBucketType.READY -> {
                    if (currentPerson.isSelfCareBeloved()) {
                        resources.getString(R.string.card_trackers_reminders_body_ready_self_care, trackerNameLowerCase)
                    } else {
                        resources.getString(
                            R.string.card_trackers_reminders_body_ready_someone_else,
                            currentPerson.contact.bestFitName,
                            trackerNameLowerCase
                        )
                    }

                }
                TimeBucketType.UPCOMING -> {
                    if (currentPerson.isSelfCareBeloved()) {
                        resources.getString(R.string.card_trackers_reminders_body_upcoming_self_care, trackerNameLowerCase, time)
                    } else {
                        resources.getString(
                            R.string.card_trackers_reminders_body_upcoming_someone_else,
                            currentPerson.contact.bestFitName,
                            trackerNameLowerCase,
                            time
                        )
                    }
                }
            }

            button(TrackersRemindersButtonsBuilder(0, resources))
            button(TrackersRemindersButtonsBuilder(1, resources))

            // Only the onContentChanged path asks for the overlay.
            if (setupOverlay) {
                overlay {
                    revealColorId = R.color.green5
                    icon = R.drawable.icon_success
                    iconTint = R.color.green100
                    headline = getString(R.string.card_trackers_reminders_overlay_headline)
                    subheader = getString(R.string.card_trackers_reminders_overlay_subheading, time, trackerName)
                }
            }
        }
    }

    /**
     * A bucket still pending when the dashboard resumes was left on the edit screen without saving,
     * so the buttons work again.
     */
    override fun onBindViewLifecycleOwner(owner: LifecycleOwner) {
        super.onBindViewLifecycleOwner(owner)
        // Adds one observer for each owner bound.
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) pendingAddDataBucket = null
        })
    }

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is CardViewItemEvent.PrimaryButtonClicked -> {
                // Ignores a second tap while an edit is already pending.
                if (pendingAddDataBucket == null) {
                    val bucket = event.cardConfig.data as TrackerRemindersBucket
                    // Builds a new bucket from the three fields instead of keeping the card's
                    // instance.
                    pendingAddDataBucket = TrackerRemindersBucket(bucket.trackerType, bucket.remindAt, bucket.timestamp)
                    // Asks the module callback for the tracking edit action for this person, with
                    // the tracker type as id and "Dashboard" as source.
                    event.moduleData.moduleCallback.onModuleActionAsked(
                        ModuleUri.performActionEdit()
                            .withParameter("source", "Dashboard")
                            .forPerson(event.moduleData.uri)
                            .on("tracking")
                            .withId(bucket.trackerType)
                            .build()
                    )
                }
            }

            is CardViewItemEvent.SecondaryButtonClicked -> {
                val bucket = event.cardConfig.data as TrackerRemindersBucket
                // Marks the bucket done and drops its card at once, with no overlay, unless an
                // edit is pending.
                if (pendingAddDataBucket == null) {
                    TrackerRemindersCardRepository.setBucketDoneAction(currentPerson.id, bucket)
                    bucketsMap.remove(bucket.id)
                    pushDisplayTimeBucketCardsState()
                }
            }

            is CardViewItemEvent.OverlayIsDone -> {
                // Runs after the overlay has played; the bucket was already marked done in
                // onContentChanged.
                val bucket = event.cardConfig.data as TrackerRemindersBucket
                bucketsMap.remove(bucket.id)
                pushDisplayTimeBucketCardsState()
            }
        }
    }

    override fun appendToWidgetAnalytics(widgetProperties: AnalyticsProperty.WidgetProperties, cardConfig: CardConfig) {
        // Data that is not a TrackerRemindersBucket adds no properties.
        val bucket = cardConfig.data as? TrackerRemindersBucket ?: return
        val categoryName = mapWidgetCategoryName(bucket.type)
        widgetProperties.customProperty("Widget category", categoryName)

        //Add Tracker type as widget property
        val tracker = TrackingRegistry.getInstance().getTracker(bucket.trackerType)!!
        // Throws like buildCard if the tracker type is not registered.
        widgetProperties.trackerType(tracker.mAnalyticsCode)
    }

    override suspend fun getTimeBucketData(): List<TimeBucket> {
        // Runs the database query and filtering off the main thread.
        return withContext(Dispatchers.Default) {
            val person = currentPerson

            val isoDateTimeFormatter = ISODateTimeFormat.dateTimeNoMillis()
            val tempBucketList = arrayListOf<TrackerRemindersBucket>()

            val reminderQueryBuilder = Content.get().getBaseDao(SampleReminder::class.java).queryBuilder()
            // Ascending remind_at order holds through both filters, so the cards keep that order.
            reminderQueryBuilder.orderBy("remind_at", true)
            val reminderWhere = reminderQueryBuilder.where()
            // Only this person's reminders that are not flagged deleted.
            reminderWhere.eq("person_local_id", person.localId).and().eq("is_deleted", false)
            val reminders = reminderQueryBuilder.query()
            for(sampleReminder in reminders) {
                // Reminders whose type the registry does not support are skipped, so no bucket is
                // built for them.
                if (!TrackingRegistry.getInstance().isSupported(sampleReminder.type)) continue
                // remindAt is parsed, moved to UTC and formatted as ISO date-time without
                // milliseconds, giving a stable timestamp for the bucket.
                val remindAtDateTime = DateUtils.parseTime(sampleReminder.remindAt).toDateTime(DateTimeZone.UTC)
                val timestamp = remindAtDateTime.toString(isoDateTimeFormatter)
                val bucket = TrackerRemindersBucket(sampleReminder.type, sampleReminder.remindAt, timestamp)
                // Buckets whose repository key is already stored are left out.
                if (!TrackerRemindersCardRepository.prefs.contains(TrackerRemindersCardRepository.getKey(person.id, bucket))) {
                    tempBucketList.add(bucket)
                }
            }

            val filteredBucket = arrayListOf<TrackerRemindersBucket>()
            for (trackerReminderBucket in tempBucketList) {
                // Keeps only buckets whose type equals the presenter's bucketType.
                if (trackerReminderBucket.type == bucketType) {
                    filteredBucket.add(trackerReminderBucket)
                }
            }

            filteredBucket
        }
    }

    /**
     * Maps each bucket type to the category name sent as the "Widget category" analytics property.
     */
    private fun mapWidgetCategoryName(timeBucketType: TimeBucketType): String {
        return when(timeBucketType) {
            TimeBucketType.EARLIER -> "Past due"
            TimeBucketType.READY -> "Ready now"
            TimeBucketType.UPCOMING -> "Upcoming"
        }
    }
}
