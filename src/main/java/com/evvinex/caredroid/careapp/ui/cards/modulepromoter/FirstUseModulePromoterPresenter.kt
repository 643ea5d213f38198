/*
 * Builds the first-use set of module promoters for one person and judges each one by its own
 * first-use check. generatePromotionMapForPerson turns a person and their scoped prefs into an
 * ordered, keyed map of eight promoters. isEligible asks a single promoter whether it qualifies,
 * and observableModels names the model classes tied to these cards. All eight promoters receive
 * the same context, owner id, person and prefs object, so any values they store sit in one prefs
 * group scoped to that person.
 */
package com.evvinex.caredroid.careapp.ui.cards.modulepromoter

import com.evvinex.caredroid.careapp.model.CalendarEvent
import com.evvinex.caredroid.careapp.model.IdCard
import com.evvinex.caredroid.careapp.model.Journal
import com.evvinex.caredroid.careapp.model.MedicalProcedure
import com.evvinex.caredroid.careapp.model.Note
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.Todo
import com.evvinex.caredroid.careapp.model.Upload
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.firstuse.CalendarPromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.firstuse.FileUploadsPromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.firstuse.InsurancePromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.firstuse.JournalPromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.firstuse.NotesPromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.firstuse.SurgeriesPromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.firstuse.TodosPromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.firstuse.VaccinationsPromoter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * ModulePromoterPresenter is responsible for providing the promoter model,
 * determining the promoter's eligibility and specifying the models that make us eligible
 */
class FirstUseModulePromoterPresenter() : ModulePromoterPresenter(), CardConfigEmitter {

    /**
     * Name of the preferences group for first-use promoters; it differs from the stale presenter's
     * name, so values stored under it stay apart from the stale group's.
     */
    override val modulePrefsName: String = "module_promoter_first_use_prefs"

    /**
     * Passed to every promoter as its owner id; each map key below starts with it, e.g.
     * "FIRST_USE_PROMOTION_NOTES".
     */
    override val cardOwnerId: String = "FIRST_USE_PROMOTION"

    override suspend fun generatePromotionMapForPerson(person: Person, prefs: ModulePromoterPrefs): LinkedHashMap<String, ModulePromoter> {
        // The promoters are constructed on the Default dispatcher rather than the caller's thread,
        // and the call resumes with the map once all eight exist.
        return withContext(Dispatchers.Default) {
            val journalPromoter = JournalPromoter(applicationContext, cardOwnerId, person, prefs)
            val insurancePromoter = InsurancePromoter(applicationContext, cardOwnerId, person, prefs)
            val calendarPromoter = CalendarPromoter(applicationContext, cardOwnerId, person, prefs)
            val todosPromoter = TodosPromoter(applicationContext, cardOwnerId, person, prefs)
            val fileUploadsPromoter = FileUploadsPromoter(applicationContext, cardOwnerId, person, prefs)
            val notesPromoter = NotesPromoter(applicationContext, cardOwnerId, person, prefs)
            val vaccinationsPromoter = VaccinationsPromoter(applicationContext, cardOwnerId, person, prefs)
            val surgeriesPromoter = SurgeriesPromoter(applicationContext, cardOwnerId, person, prefs)

            // A LinkedHashMap keeps insertion order, so iterating it yields journal first and
            // surgeries last; keys must stay unique, since a repeated key would replace the
            // earlier entry.
            linkedMapOf(
                    Pair("FIRST_USE_PROMOTION_JOURNAL", journalPromoter),
                    Pair("FIRST_USE_PROMOTION_INSURANCE", insurancePromoter),
                    Pair("FIRST_USE_PROMOTION_CALENDAR", calendarPromoter),
                    Pair("FIRST_USE_PROMOTION_TODOS", todosPromoter),
                    Pair("FIRST_USE_PROMOTION_FILES", fileUploadsPromoter),
                    Pair("FIRST_USE_PROMOTION_NOTES", notesPromoter),
                    Pair("FIRST_USE_PROMOTION_VACCINATIONS", vaccinationsPromoter),
                    Pair("FIRST_USE_PROMOTION_SURGERIES", surgeriesPromoter)
            )
        }
    }

    /**
     * Delegates entirely to the promoter's own first-use check; the map key plays no part.
     */
    override suspend fun isEligible(promoter: ModulePromoter): Boolean = promoter.isEligibleForFirstUsePromotion()

    override fun observableModels(): List<Class<out BaseCachedModel>> {
        // Builds a new list of seven model classes on each call, in the order written.
        return listOf(Journal::class.java,
                Todo::class.java,
                IdCard::class.java,
                CalendarEvent::class.java,
                Upload::class.java,
                Note::class.java,
                MedicalProcedure::class.java
        )
    }

}
