/*
 * Builds the stale-use set of module promoters for one person and judges each by its stale-usage
 * check, with the same shape as the first-use presenter but different promoters, keys and prefs
 * name. generatePromotionMapForPerson returns an ordered map of eight promoters sharing one
 * context, owner id, person and prefs object. isEligible asks each promoter for stale-usage
 * eligibility, and observableModels lists six model classes.
 */
package com.evvinex.caredroid.careapp.ui.cards.modulepromoter

import com.evvinex.caredroid.careapp.model.CalendarEvent
import com.evvinex.caredroid.careapp.model.IdCard
import com.evvinex.caredroid.careapp.model.Journal
import com.evvinex.caredroid.careapp.model.Note
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.Todo
import com.evvinex.caredroid.careapp.model.Upload
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.renewals.StaleCalendarPromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.renewals.StaleFileUploadsPromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.renewals.StaleInsurancePromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.renewals.StaleJournalPromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.renewals.StaleMedicationPromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.renewals.StaleNotesPromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.renewals.StaleTodosPromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.renewals.StaleTrackingPromoter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StaleUseModulePromoterPresenter : ModulePromoterPresenter(), CardConfigEmitter {

    /**
     * Owner id passed to every stale promoter; the map keys below spell their own prefix,
     * "STALE_USAGE_PROMOTION_", so changing this value leaves those keys unchanged.
     */
    override val cardOwnerId: String = "STALE_USE_PROMOTION"
    /**
     * Kept distinct from the first-use group name, so values stored for stale cards do not collide
     * with first-use values for the same person.
     */
    override val modulePrefsName: String = "stale_use_promoter_prefs"

    override suspend fun generatePromotionMapForPerson(person: Person, prefs: ModulePromoterPrefs): LinkedHashMap<String, ModulePromoter> {
        // Constructors run on the Default dispatcher rather than the caller's thread; the call
        // resumes once all eight promoters exist.
        return withContext(Dispatchers.Default) {
            val medicationPromoter = StaleMedicationPromoter(applicationContext, cardOwnerId, person, prefs)
            val trackingPromoter = StaleTrackingPromoter(applicationContext, cardOwnerId, person, prefs)
            val journalPromoter = StaleJournalPromoter(applicationContext, cardOwnerId, person, prefs)
            val insurancePromoter = StaleInsurancePromoter(applicationContext, cardOwnerId, person, prefs)
            val calendarPromoter = StaleCalendarPromoter(applicationContext, cardOwnerId, person, prefs)
            val todosPromoter = StaleTodosPromoter(applicationContext, cardOwnerId, person, prefs)
            val fileUploadsPromoter = StaleFileUploadsPromoter(applicationContext, cardOwnerId, person, prefs)
            val notesPromoter = StaleNotesPromoter(applicationContext, cardOwnerId, person, prefs)


            // Insertion order is kept, so medications come first and notes last when the map is
            // iterated; keys must stay unique, since a repeated key replaces the earlier entry.
            linkedMapOf(
                    Pair("STALE_USAGE_PROMOTION_MEDICATIONS", medicationPromoter),
                    Pair("STALE_USAGE_PROMOTION_TRACKERS", trackingPromoter),
                    Pair("STALE_USAGE_PROMOTION_JOURNAL", journalPromoter),
                    Pair("STALE_USAGE_PROMOTION_INSURANCE", insurancePromoter),
                    Pair("STALE_USAGE_PROMOTION_CALENDAR", calendarPromoter),
                    Pair("STALE_USAGE_PROMOTION_TODOS", todosPromoter),
                    Pair("STALE_USAGE_PROMOTION_FILES", fileUploadsPromoter),
                    Pair("STALE_USAGE_PROMOTION_NOTES", notesPromoter)
            )
        }
    }

    /**
     * Eligibility depends only on the promoter's own stale-usage check.
     */
    override suspend fun isEligible(promoter: ModulePromoter): Boolean = promoter.isEligibleForStaleUsagePromotion()

    override fun observableModels(): List<Class<out BaseCachedModel>> {
        // Six classes, rebuilt on each call; unlike the first-use list it has no MedicalProcedure
        // entry.
        return listOf(Journal::class.java,
                Todo::class.java,
                IdCard::class.java,
                CalendarEvent::class.java,
                Upload::class.java,
                Note::class.java
        )
    }

}
