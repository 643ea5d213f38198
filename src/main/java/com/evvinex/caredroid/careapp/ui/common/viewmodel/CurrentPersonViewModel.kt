/*
 * Keeps the person currently on display in a debounced live value. It reloads that person from the
 * database and posts them only when something actually changed. loadFullPersonAndDispatchChanges
 * cancels any earlier load, fetches the person by local id and fills in their dependencies. It
 * then diffs them column by column against the last posted person, using reflection over
 * DatabaseField annotations. When nothing differs, only the callback runs; otherwise the person is
 * posted after a delay. loadNextPerson picks the following person in the sorted beloveds list,
 * stores that choice in settings and reuses the same loading path.
 */
package com.evvinex.caredroid.careapp.ui.common.viewmodel

import androidx.transition.person
import androidx.transition.queryAllBeloveds
import com.bugsnag.android.Bugsnag
import com.evvinex.caredroid.careapp.content.livedata.DebouncedLiveData
import com.evvinex.caredroid.careapp.controller.SettingsController
import com.evvinex.caredroid.careapp.model.CareGiverSettings
import com.evvinex.caredroid.careapp.model.Contact
import com.evvinex.caredroid.careapp.model.Dossier
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.PersonFieldChanges
import com.evvinex.caredroid.careapp.model.Settings
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.common.postprocessors.BasePersonPostProcessor
import com.evvinex.caredroid.careapp.ui.common.postprocessors.BelovedsPostProcessor
import com.evvinex.caredroid.ktx.UI_DISPATCHER
import com.j256.ormlite.field.DatabaseField
import java.lang.reflect.Field
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CurrentPersonViewModel : PersistentViewModel() {

    /**
     * Holds the last posted person; its value is also the baseline that the next load is diffed
     * against.
     */
    val currentPersonLiveData: DebouncedLiveData<Person> = DebouncedLiveData()

    /**
     * Person plus the four types that determinePersonChanges compares column by column.
     */
    override fun observableModels(): List<Class<out BaseCachedModel>> = listOf(
            Person::class.java,
            Contact::class.java,
            Dossier::class.java,
            Settings::class.java,
            CareGiverSettings::class.java
    )

    // No-op: debug messages are not emitted
    private fun debugLog(message: String) {
    }

    /**
     * Adds the field's column name to changedFields when the string forms of the two values
     * differ. A null object on either side reads as "". So old null and new "" count as equal, as
     * do an Int 5 and a String "5". Because changedFields is a set, adding the same column twice
     * keeps one entry.
     */
    @Throws(IllegalAccessException::class)
    fun populateChangedFields(field: Field, oldObject: Any?, newObject: Any?, changedFields: MutableSet<String>) {
        // Fields without the annotation, or whose columnName is null, are skipped without any
        // effect.
        val dbField = field.getAnnotation(DatabaseField::class.java) ?: return
        val fieldName = dbField.columnName ?: return

        // Skip columns that are excluded from change tracking
        if (PersonFieldChanges.FILTERED_ANNOTATION_FIELDS.contains(fieldName)) return

        val ADatabaseField = field
        // Needed so that private fields can be read through reflection.
        ADatabaseField.isAccessible = true

        // If it doesn't exist on the older, we treat it as if it did, containing an empty value
        val oldValue = (oldObject?.let { ADatabaseField[it] } ?: "")

        // A missing new value is likewise compared as an empty value
        val newValue = newObject?.let { ADatabaseField[it] } ?: ""

        val oldValueAsString = oldValue.toString()
        val newValueAsString = newValue.toString()

        if (oldValueAsString != newValueAsString) {
            debugLog("Found difference on $fieldName ($oldValue vs $newValue)")
            changedFields.add(fieldName)
        }
    }

    /**
     * Compares the inherited mLocalId and every field declared directly on Person. When the new
     * person has them, it also compares the fields of its contact, settings, dossier and caregiver
     * settings, each into its own set. Inherited columns other than mLocalId are not examined.
     */
    private fun determinePersonChanges(oldPerson: Person, newPerson: Person): PersonFieldChanges {
        // Collects the column names whose values differ between the old and the new person
        val  globalChanges = mutableSetOf<String>()
        val  beloved_changes = mutableSetOf<String>()
        val  contact_changes = mutableSetOf<String>()
        val  settings_changes = mutableSetOf<String>()
        val  dossier_changes = mutableSetOf<String>()
        val  carergiver_changes = mutableSetOf<String>()

        run {
            // mLocalId is looked up on the direct superclass of the new person's runtime class. If
            // it is absent, getDeclaredField throws, and the caller's inner catch lets the load go
            // on to posting.
            val field = newPerson.javaClass.superclass!!.getDeclaredField("mLocalId")
            populateChangedFields(field, oldPerson, newPerson, globalChanges)
        }

        for (field in Person::class.java.declaredFields) {
            populateChangedFields(field, oldPerson, newPerson, globalChanges)
        }

        // A sub-object is compared only when the new person has one. If the old person lacks it,
        // each column counts as changed unless its new value prints as empty.
        if (newPerson.contact != null) {
            val contactFields = Contact::class.java.declaredFields
            if (contactFields != null) {
                for (field in contactFields) {
                    populateChangedFields(field, oldPerson.contact, newPerson.contact, contact_changes)
                }
            }
        }

        if (newPerson.settings != null) {
            val settingsFields = Settings::class.java.declaredFields
            if (settingsFields != null) {
                for (field in settingsFields) {
                    populateChangedFields(field, oldPerson.settings, newPerson.settings, settings_changes)
                }
            }
        }

        if (newPerson.dossier != null) {
            val dossierFields = Dossier::class.java.declaredFields
            if (dossierFields != null) {
                for (field in dossierFields) {
                    populateChangedFields(field, oldPerson.dossier, newPerson.dossier, dossier_changes)
                }
            }
        }

        if (newPerson.careGiverSettings != null) {
            val careGiverSettingsFields = CareGiverSettings::class.java.declaredFields
            if (careGiverSettingsFields != null) {
                for (field in careGiverSettingsFields) {
                    populateChangedFields(field, oldPerson.careGiverSettings, newPerson.careGiverSettings, carergiver_changes)
                }
            }
        }

        // The beloved set is passed on empty, since nothing above adds to it.
        return PersonFieldChanges(globalChanges,
                contact_changes,
                settings_changes,
                dossier_changes,
                carergiver_changes,
                beloved_changes)
    }

    /**
     * Handle of the latest load, kept so that a new call can cancel one still running.
     */
    private var job: Job? = null

    /**
     * Loads the full person from the database, compares it with the person previously loaded and
     * posts it through [currentPersonLiveData] after [debounceFactor] milliseconds.
     *
     * If nothing changed, no new value is posted.
     *
     * @param onPersonLoaded Called on the UI thread.
     */
    fun loadFullPersonAndDispatchChanges(personLocalId: Long,
                                         debounceFactor: Long,
                                         onPersonLoaded: ((Person) -> Unit)?) {

        //  Cancel any existing loading job
        job?.cancel()
        // The coroutine runs on GlobalScope's default dispatcher, so the database read below
        // happens off the main thread.
        job = GlobalScope.launch {

            try {

                debugLog("loadFullPersonAndDispatchChanges() -> Attempting to load personLocalId: $personLocalId debouceFactor = $debounceFactor")

                val currentPerson = personLocalId.person
                // Read before anything new is posted, so it is the previous person. It is null on
                // the first load, and then the comparison is skipped.
                val oldPerson = currentPersonLiveData.value

                if (currentPerson == null) {
                    val message = "Warning: person may have been deleted. Current person will be null until a new person is set."
                    // Only a breadcrumb is left; with a null person, nothing is posted or
                    // delivered further down.
                    Bugsnag.leaveBreadcrumb(message)
                } else {
                    //  Apply the default post-processors
                    BasePersonPostProcessor.populatePersonDependencies(currentPerson,
                            BasePersonPostProcessor.sDefaultPersonDependencies)
                    debugLog("Assigned contact: ${currentPerson.contact != null}, dossier: ${currentPerson.dossier != null} , settings: ${currentPerson.settings != null}, careGiverSettings: ${currentPerson.careGiverSettings != null}")
                }

                try {
                    // Determine if anything meaningful actually changed
                    if (currentPerson != null && oldPerson != null) {
                        currentPerson.fieldChanges = determinePersonChanges(oldPerson, currentPerson)
                        // Stops here without posting. The callback still receives the freshly
                        // loaded person, which carries the change set that reported nothing
                        // changed.
                        if (!currentPerson.fieldChanges!!.changesPresent) {
                            debugLog("currentPerson.fieldChanges says nothing changed - aborting. No new value will be posted.")
                            withContext(UI_DISPATCHER) {
                                onPersonLoaded?.invoke(currentPerson)
                            }
                            return@launch
                        }
                    } else {
                        debugLog("Did not need to determine changes. currentPerson = ${currentPerson != null} oldPerson = ${oldPerson != null}")
                    }
                } catch (ex: Exception) {
                    // A failed comparison still posts the loaded person below
                }

                val newPersonName = currentPerson?.contact?.bestFitName
                debugLog("New loaded person: $newPersonName (id: ${currentPerson?.localId})")

                //  And a bit of throttling
                withContext(Dispatchers.Main) {
                    debugLog("Posting throttled value...")

                    delay(debounceFactor)

                    if (currentPerson != null) {
                        currentPersonLiveData.debounce(currentPerson, debounceFactor)

                        // The callback is optional; the live data is updated either way.
                        if (onPersonLoaded == null) {
                            debugLog("We are avoiding the delivery of a null person")
                        } else {
                            onPersonLoaded.invoke(currentPerson)
                        }
                    } else {
                        debugLog("We are avoiding the delivery of a null person")
                    }
                }
            } catch (ex: Exception) {
                // Loading failures are ignored
            }
        }
    }

    /**
     * Iterate through the displayable persons and set the next person displayed
     */
    fun loadNextPerson(onPersonLoaded: ((Person) -> Unit)?) {
        // Advances to the following person in the sorted list, wrapping to the first, and then
        // loads that person fully.
        GlobalScope.launch {
            val previousPerson: Person? = currentPersonLiveData.value

            // Only contact dependencies are filled for each beloved before sorting. The chosen
            // person gets the full set later through loadFullPersonAndDispatchChanges.
            val beloveds: List<Person> = withContext(Dispatchers.Default) {
                val beloveds = queryAllBeloveds()
                for (beloved in beloveds) {
                    BasePersonPostProcessor.populatePersonContactDependencies(beloved)
                }

                return@withContext BelovedsPostProcessor.getSortedBeloveds(beloveds)
            }

            // Without a person on display, there is no position to advance from.
            if (previousPerson == null) return@launch

            if (beloveds.size < 2) return@launch // We want to show something only if we have more than one person in the list

            // Matches by id. If the shown person is not in the list, indexOfFirst gives -1 and
            // index 0 is chosen. Example: with three beloveds and the current one at index 2, 3 <
            // 3 fails, so the choice wraps to index 0.
            val currentIndex = beloveds.indexOfFirst { it.id == previousPerson.id }
            val nextPerson = if (currentIndex + 1 < beloveds.size) {
                // Get the next item
                beloveds[currentIndex + 1]
            } else {
                // Take the first item
                beloveds[0]
            }

            // The choice is stored in settings before loading, and the load uses a debounce of 0
            // so it posts without waiting.
            SettingsController.getInstance().setCurrentPersonLocalId(nextPerson.localId)
            loadFullPersonAndDispatchChanges(nextPerson.localId, 0, onPersonLoaded)
        }
    }

    companion object {
        val TAG: String = CurrentPersonViewModel.javaClass.simpleName
    }

}
