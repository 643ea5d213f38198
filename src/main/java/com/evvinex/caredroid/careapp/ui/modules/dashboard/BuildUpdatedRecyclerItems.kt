/*
 * Builds the dashboard's flat list of recycler items from the presenter's repository. For each
 * section id it adds a header, gathers the cards of that section's owner ids, sorts them, and
 * removes the header again if the section has no cards. The resulting mix of SectionConfig and
 * CardConfig values is then mapped to view items: cards are chosen by owner id and headers become
 * HeaderRecyclerViewItem. Sections keep the iteration order of sectionIdToOwnerIdsMap, and any
 * section id other than the four known ones aborts the whole build with an exception.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardRecyclerViewItem
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.HeaderRecyclerViewItem
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.cards.adherence.progress.AdherenceProgressCardViewItem
import com.evvinex.caredroid.careapp.ui.cards.adherence.track.AdherenceCardViewItem
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.section.SectionConfig
import com.evvinex.caredroid.careapp.ui.cards.conditions.ConditionsCardViewItem
import com.evvinex.caredroid.careapp.ui.cards.medicationscanstatus.MedicationScanStatusCardViewItem
import com.evvinex.caredroid.careapp.ui.cards.reminderpromotion.ReminderPromotionCardViewItem
import com.evvinex.caredroid.careapp.ui.cards.streaks.ActiveAdherenceStreakViewItem
import com.evvinex.caredroid.careapp.ui.cards.streaks.NewBestAdherenceStreakViewItem
import com.evvinex.caredroid.careapp.ui.cards.trackers.recent.RecentTrackerCardViewItem
import com.evvinex.caredroid.careapp.ui.cards.trackers.reminders.TrackerReminderCardViewItem
import com.evvinex.caredroid.careapp.ui.common.queryable.hasTrackerDatapoints
import androidx.transition.hasMedications
import androidx.transition.isSelfCareBeloved
import com.talmetec.amalia.ui.recyclerview.adapter.BaseRecyclerItem
import com.walmart.caredroid.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs on Dispatchers.Default, so reading the repository and resolving strings happens off the
 * caller's thread; the caller gets the finished list when the coroutine resumes.
 */
internal suspend fun buildUpdatedRecyclerItems(presenter: DashboardPresenter): List<BaseRecyclerItem> =
    withContext(Dispatchers.Default) {
        // Both flags are computed once, up front, and are used only for the NOW subtitle.
        val hasActiveMedications : Boolean = hasMedications(presenter.currentPerson)
        val hasTrackerDatapoints : Boolean = hasTrackerDatapoints(presenter.currentPerson)

        // A snapshot of owner id to card list, so lookups inside the loop read a fixed copy of the
        // map.
        val builderCardToOwnerIdMap = presenter.presenterRepository.ownerIdToCardListMap.toMap()
        // When an override comparator is set, it replaces the standard order in every section.
        val sortComparator : Comparator<in CardConfig> =
            presenter.presenterRepository.overrideComparator ?: presenter.presenterRepository.standardComparator
        val deferredSizeSum : Int = presenter.presenterRepository.ownerIdToCardListMap.toMap().values.flatten().size // Add 1 for each card
        val builderOwnerIdToSectionIdMap = LinkedHashMap(presenter.presenterRepository.sectionIdToOwnerIdsMap)
        // One slot per card plus one per section header; for example, 3 sections holding 7 cards
        // give a capacity of 10, which is enough even when no header is dropped.
        val intialCapacity : Int = deferredSizeSum + builderOwnerIdToSectionIdMap.size // Add 1 for each separator
        val builtConfigList : MutableList<Any> = ArrayList(intialCapacity)

        // Despite the map's name, the key is the section id and the value is the list of owner ids
        // whose cards belong to that section.
        for ((sectionDescriptor, ownerIdList) in builderOwnerIdToSectionIdMap) {
            val currentPerson : Person = presenter.currentPerson

            val (title: String, subtitle: String) = when (sectionDescriptor) {
                "DEBUG" -> {
                    val title = "Debug"
                    val subtitle = "Only for testing purposes, will not be displayed in production."
                    title to subtitle
                }

                "NOW" -> {
                    // A self-care person gets a title containing their own best-fit name; anyone
                    // else gets the generic non-self-care title.
                    val title : String = if (currentPerson.isSelfCareBeloved())
                        presenter.getString(R.string.dashboard_section_now_title, currentPerson.contact.bestFitName)
                    else
                        presenter.getString(R.string.dashboard_section_now_title_non_selfcare)
                    // Starts as the no-data text, which names the person only in the non-self-care
                    // variant; it is a var because it may be replaced just below.
                    var subtitle : String =
                        if (currentPerson.isSelfCareBeloved())
                            presenter.getString(R.string.dashboard_section_now_subtitle_no_trackers_or_meds)
                        else
                            presenter.getString(R.string.dashboard_section_now_subtitle_no_trackers_or_meds_non_self_care,
                                currentPerson.contact.bestFitName)

                    // Any medication or any tracker datapoint replaces the subtitle with one text
                    // that is the same for self-care and non-self-care people.
                    val hasTrackerDataOrMeds : Boolean = hasActiveMedications || hasTrackerDatapoints
                    if (hasTrackerDataOrMeds)
                        subtitle = presenter.getString(R.string.dashboard_section_now_subtitle_some_trackers_or_meds)

                    title to subtitle
                }

                "UPCOMING" -> {
                    val title : String = presenter.getString(R.string.dashboard_section_upcoming_title)
                    val subtitle : String = presenter.getString(R.string.dashboard_section_upcoming_subtitle)
                    title to subtitle
                }

                "RECOMMENDED" -> {
                    // The naming is the reverse of NOW: the person's name appears in the title
                    // only for non-self-care, and the subtitle never contains it.
                    val title : String =
                        if (currentPerson.isSelfCareBeloved())
                            presenter.getString(R.string.dashboard_section_recommended_title)
                        else
                            presenter.getString(R.string.dashboard_section_recommended_title_non_selfcare,
                                currentPerson.contact.bestFitName)
                    val subtitle : String =
                        if (currentPerson.isSelfCareBeloved())
                            presenter.getString(R.string.dashboard_section_recommended_subtitle)
                        else
                            presenter.getString(R.string.dashboard_section_recommended_subtitle_non_selfcare)
                    title to subtitle
                }

                else -> throw IllegalStateException("Unknown sectionId, unable to add section.")
            }

            // The header is added before the code knows whether the section has cards; the removal
            // below undoes it for an empty section.
            val separatorConfig = SectionConfig(sectionDescriptor, title, subtitle)
            builtConfigList.add(separatorConfig)

            val allCardListForSingleSection : MutableList<CardConfig> = ArrayList()
            // Owner ids missing from the snapshot add nothing, and an owner id listed twice adds
            // its cards twice.
            ownerIdList.forEach { ownerId : String ->
                val builtCardsForOwnerIdList : List<CardConfig> = builderCardToOwnerIdMap[ownerId] ?: emptyList()
                allCardListForSingleSection.addAll(builtCardsForOwnerIdList)
            }
            // Sorting is done within each section only, so cards never move across section
            // headers.
            val sortedSingleSectionCardList : List<CardConfig> =
                allCardListForSingleSection.sortedWith(sortComparator)
            builtConfigList.addAll(sortedSingleSectionCardList)

            // Drop the section header again when the section has no cards
            if (sortedSingleSectionCardList.isEmpty()) {
                // For an empty section, the only element added in this iteration is the header, so
                // the last element is that header; for example, [header A, card, header B] becomes
                // [header A, card].
                val lastIndex = builtConfigList.size - 1
                builtConfigList.removeAt(lastIndex)
            }
        }

        // The mapping is one-to-one and keeps order, so each header still comes before its sorted
        // cards in the returned list.
        val recyclerItemList : List<BaseRecyclerItem> =
            builtConfigList.map { builtConfig ->
                when (builtConfig) {
                    is CardConfig -> {
                        // Several owner ids share one view item type, and any owner id not listed
                        // here falls back to the generic CardRecyclerViewItem.
                        return@map when (builtConfig.ownerId) {
                            "RECENT_TRACKERS" -> RecentTrackerCardViewItem(builtConfig)
                            "TRACKER_REMINDERS_UPCOMING" -> TrackerReminderCardViewItem(builtConfig)
                            "TRACKER_REMINDERS_EARLIER" -> TrackerReminderCardViewItem(builtConfig)
                            "TRACKER_REMINDERS_READY" -> TrackerReminderCardViewItem(builtConfig)
                            "MEDICATION_ADHERENCE_READY" -> AdherenceCardViewItem(builtConfig)
                            "MEDICATION_ADHERENCE_UPCOMING" -> AdherenceCardViewItem(builtConfig)
                            "MEDICATION_ADHERENCE_EARLIER" -> AdherenceCardViewItem(builtConfig)
                            "ADHERENCE_PROGRESS" -> AdherenceProgressCardViewItem(builtConfig)
                            "REMINDER_PROMOTION_CARD" -> ReminderPromotionCardViewItem(builtConfig)
                            "STREAKS_ADHERENCE_NEW_BEST" -> NewBestAdherenceStreakViewItem(builtConfig)
                            "STREAKS_ADHERENCE_ACTIVE" -> ActiveAdherenceStreakViewItem(builtConfig)
                            "MEDICATION_SCAN_STATUS_CARD" -> MedicationScanStatusCardViewItem(builtConfig)
                            "CONDITIONS" -> ConditionsCardViewItem(builtConfig)
                            else -> CardRecyclerViewItem(builtConfig)
                        }
                    }

                    is SectionConfig -> HeaderRecyclerViewItem(builtConfig)
                    else -> throw IllegalStateException("Unknown config, can't convert to recycler item.")
                }
            }

        // The result can be empty when no section has cards, because every header is then removed.
        recyclerItemList
    }
