/*
 * Builds the weekly medication adherence progress card for the current person and decides whether
 * to show it or dismiss it. loadData reads dose data through AdherenceLoader and AdherenceResolver
 * off the main thread, packs the result into a view model, and then pushes either a display state
 * or a dismiss state. Finished sync events, content changes for Medication or AdherenceDataPoint,
 * and person initialization all call loadData again. On the Dashboard, the secondary button saves
 * a per-person dismiss timestamp, and loadData reads it back under the same preference key;
 * content and primary-button clicks open the medications module through viewSchedule.
 */
package com.evvinex.caredroid.careapp.ui.cards.adherence.progress

import android.content.pm.ActivityInfo

import com.evvinex.caredroid.amalia.AmaliaModuleData
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.events.sync.AdherenceSyncEvent
import com.evvinex.caredroid.careapp.events.sync.MedicationsSyncEvent
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardTypeImpl
import androidx.transition.cardConfig
import androidx.transition.pushDismissCardState
import androidx.transition.pushDisplayCardState
import com.evvinex.caredroid.careapp.ui.cards.preferences.CardsPreferences
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationRootFragment
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationRootParameters
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceLoader
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceResolver
import com.evvinex.caredroid.utils.DateUtils
import com.evvinex.caredroid.utils.PairCompat
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.ext.mainScope
import com.walmart.caredroid.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.DurationFieldType

import java.util.TimeZone
import unnamed.AdherenceProgressCardButtons

/**
 * analyticsSource also changes behaviour: when it equals "Dashboard", loadData checks the stored
 * dismiss timestamp, hides data points and adds the two buttons.
 */
class AdherenceProgressCardPresenter(
    val analyticsSource: String
) : BasePersonCareDroidPresenter(true),
    CardConfigEmitter {

    override val cardOwnerId: String = "ADHERENCE_PROGRESS"

    override val analyticsProvider: CardConfigAnalyticsProvider = CardConfigAnalyticsProvider(
        "Medication",
        "Insight",
        "Adherence statistics",
        analyticsSource
    )

    /**
     * Each call starts its own coroutine, and nothing cancels an earlier one, so several triggers
     * in a row each push a card state.
     */
    fun loadData() {
        mainScope.launch {

            // The loading and dose counting run on Dispatchers.Default, and only the finished view
            // model comes back to the main scope.
            val model = withContext(Dispatchers.Default) {
                val timeZone = currentPerson.getSettings().timeZone
                // "Now" is taken in the person's configured time zone, not the device's, so
                // "today" and the week bounds follow that person's calendar.
                val currentDateTime = DateTime.now(DateTimeZone.forID(timeZone))

                val loader = AdherenceLoader(Content.get(), currentPerson.localId, currentDateTime)
                loader.run()
                val resolver = AdherenceResolver()
                resolver.resolve(loader)

                // Check required data is available
                val medicationsAvailable = resolver.mMedicationMap.values.isNotEmpty() && resolver.mHasScheduledMeds && !resolver.mHasOnlyTapToConfirmMedications
                val hasDataPoints = resolver.mAdherenceDataPointsListMap.isNotEmpty()

                val today = currentDateTime.toLocalDate()
                val nowUserTZ = DateTime.now(currentDateTime.zone)

                // Fetch this weeks adherence
                val firstDateOfWeek = DateUtils.getFirstDateOfWeek(today)
                // The week runs from the first date of the week to six days later, inclusive; for
                // example, a first date of the 10th gives the 10th to the 16th.
                val currentWeek = PairCompat(
                    firstDateOfWeek, firstDateOfWeek.withFieldAdded(DurationFieldType.days(), 6)
                )

                // Fetch data from resolver
                val weekDosesUntilNowCount =
                    resolver.getDoseCounts(currentWeek.first, currentWeek.second, nowUserTZ.plusDays(1).withTimeAtStartOfDay())
                // This counts from today to the end of the week, with the cutoff at the start of
                // the day after the last day of the week.
                val weekDosesFromTodayCount =
                    resolver.getDoseCounts(today, currentWeek.second, currentWeek.second!!.plusDays(1).toDateTimeAtStartOfDay())

                // Remaining doses are those neither taken nor missed; for example, total 10, taken
                // 3 and missed 1 leave 6.
                val weeklyDosesRemainingCount = weekDosesFromTodayCount.mDosesTotal -
                    (weekDosesFromTodayCount.mDosesTaken + weekDosesFromTodayCount.mDosesMissed)

                // Calculate percentage of doses remaining
                val weeklyDosesRemainingPercentage =
                    (weeklyDosesRemainingCount.toFloat() / weekDosesFromTodayCount.mDosesTotal) * 100

                val showAdherenceDataPoints = analyticsSource != "Dashboard"

                AdherenceProgressCardViewModel(
                    medicationsAvailable, hasDataPoints, currentWeek, weekDosesUntilNowCount,
                    weeklyDosesRemainingCount, weeklyDosesRemainingPercentage, showAdherenceDataPoints
                )
            }

            // The card stays hidden unless medications and adherence data points are both
            // available.
            var shouldShowCard = false

            if (model.medicationsAvailable && model.adherenceDataPointsAvailable) {
                // Make sure the card has not been dismissed for the current user, if on Dashboard
                shouldShowCard = if (analyticsSource == "Dashboard") {
                    // The key holds the person's id, so each person has their own dismissal; the
                    // empty default means the card was never dismissed.
                    val storedPrefs = CardsPreferences.cardsPreferences.getString(
                        "cards_adherence_progress_dismiss_" + currentPerson.getId(),
                        ""
                    ) as String

                    if (storedPrefs.isNotEmpty()) {
                        val timeZone =
                            TimeZone.getTimeZone(currentPerson.getSettings().timeZone)
                        val dateTime = DateUtils.getDateTimeFromTimestamp(storedPrefs, timeZone)
                        val currentDateTime = DateTime.now(DateTimeZone.forTimeZone(timeZone))
                        // A dismissed card stays hidden until the start of the day after the
                        // dismissal; for example, dismissed at 15:00 on the 3rd, it shows again
                        // once midnight starting the 4th has passed in the person's zone.
                        currentDateTime.isAfter(dateTime.plusDays(1).withTimeAtStartOfDay())
                    } else {
                        true
                    }
                } else {
                    true
                }
            }

            if (shouldShowCard) {
                pushDisplayCardState(
                    cardConfig {
                        ownerId = cardOwnerId
                        data = model
                        type = CardTypeImpl.Grey
                        // Both ends of the week are formatted with DateUtils.MMM_d_FORMAT,
                        // followed by the suffix for that day of the month.
                        subheading = getString(
                            R.string.card_adherence_progress_title, model.currentWeek.first!!
                                .toString(DateUtils.MMM_d_FORMAT) + DateUtils.getDayNumberSuffix(model.currentWeek.first!!.toDateTimeAtCurrentTime().getDayOfMonth()), model.currentWeek.second!!
                                .toString(DateUtils.MMM_d_FORMAT) + DateUtils.getDayNumberSuffix(model.currentWeek.second!!.toDateTimeAtCurrentTime().getDayOfMonth())
                        )

                        if (analyticsSource == "Dashboard") {
                            button(AdherenceProgressCardButtons(1, this@AdherenceProgressCardPresenter))
                            button(AdherenceProgressCardButtons(0, this@AdherenceProgressCardPresenter))
                        }
                    }
                )
            } else {
                // A dismiss state is pushed here as well, so a card shown earlier is removed once
                // its data or its dismissal no longer allows it.
                pushDismissCardState()
            }
        }
    }

    /**
     * These two classes are the same ones onContentChanged reacts to.
     */
    override fun observableModels(): List<Class<out BaseCachedModel>> {
        return listOf(
            Medication::class.java,
            AdherenceDataPoint::class.java
        )
    }

    @Subscribe
    fun onAdherenceSynced(event: AdherenceSyncEvent) {
        // Only a finished sync triggers a reload; sync events still in progress are ignored.
        if (event.isDone) {
            loadData()
        }
    }

    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        if (dataClass == Medication::class.java || dataClass == AdherenceDataPoint::class.java) {
            loadData()
        }
    }

    @Subscribe
    fun onMedicationSynced(event: MedicationsSyncEvent) {
        if (event.isDone) {
            loadData()
        }
    }

    override fun onPersonInitialized(person: Person) {
        loadData()
    }

    /**
     * Clicking the content or the primary button opens the schedule. The secondary button saves
     * the dismiss time under the key format loadData reads, commits it, and only then dismisses
     * the card.
     */
    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is CardViewItemEvent.ContentClicked -> viewSchedule(event.moduleData)
            is CardViewItemEvent.PrimaryButtonClicked -> viewSchedule(event.moduleData)
            is CardViewItemEvent.SecondaryButtonClicked -> {
                val key = "cards_adherence_progress_dismiss_" + currentPerson.getId()
                // Store the current time stamp
                val timeStamp = DateUtils.getTimestampNow()
                val editor = CardsPreferences.cardsPreferences.edit()
                editor.putString(key, timeStamp as String)
                editor.commit()
                pushDismissCardState()
            }
        }
    }

    /**
     * Phones are locked to portrait and tablets keep their orientation. The "source" query is
     * always "Dashboard" whatever analyticsSource is, and the URI targets the medications module
     * for the person given by data.uri, through that module data's callback.
     */
    fun viewSchedule(data: AmaliaModuleData) {
        val uriBuilder = ModuleUri.performActionView()
        if (!applicationContext.resources.getBoolean(R.bool.is_tablet)) {
            uriBuilder.withOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }
        val callback = data.moduleCallback
        uriBuilder.mBuilder.appendQueryParameter("source", "Dashboard")
        uriBuilder.withParcelableArgument(
            MedicationRootFragment.KEY_PARAMETERS,
            MedicationRootParameters(1)
        )
        callback.onModuleActionAsked(uriBuilder.forPerson(data.uri).on("medications").build())
    }
}
