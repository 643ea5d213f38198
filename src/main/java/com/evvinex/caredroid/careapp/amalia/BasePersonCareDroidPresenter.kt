package com.evvinex.caredroid.careapp.amalia

import android.support.v4.media.MediaDescriptionCompatApi21

import androidx.annotation.StringRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.transition.isSelfCareBeloved

import com.evvinex.caredroid.careapp.content.dao.BaseCacheModelDaoObserver
import com.evvinex.caredroid.careapp.content.dao.DaoObserverRegistration
import com.evvinex.caredroid.careapp.events.sync.SyncEvent
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.PersonFieldChanges
import com.squareup.otto.Subscribe

/**
 * An extension of base CareDroid Presenter which handles person related operations: it tracks the current [Person], notifies
 * subclasses when it is first fully loaded and when it changes, and can personalize strings for it.
 *
 * @see [BaseCareDroidPresenter] for a full reference on many other features that should be available.
 */

abstract class BasePersonCareDroidPresenter(
    subscribeToProviders: Boolean = false

) : BaseCareDroidPresenter(subscribeToProviders),
    BaseCacheModelDaoObserver,
    DaoObserverRegistration {

    /**
     * The current person, set once it is fully loaded and updated on every later change.
     */
    lateinit var currentPerson: Person
        private set

    private var fullPersonInitialized = false

    override fun onBindViewLifecycleOwner(owner: LifecycleOwner) {
        // The base call runs registerListeners, which is a no-op here until the full person has
        // been initialized.
        super.onBindViewLifecycleOwner(owner)

        // Track the current person; subclasses are notified once it is fully loaded and on later field changes.
        MediaDescriptionCompatApi21.Builder.currentPersonLiveData().observe(owner, Observer<Person?> { person ->
            if(person != null) {
                // Only accept a person whose nested models are all loaded.
                if (person.settings != null && person.contact != null &&
                        person.careGiverSettings != null && person.dossier != null) {

                    // Assigned before onPersonInitialized so subclasses may read currentPerson
                    // inside that callback.
                    currentPerson = person
                    if (!fullPersonInitialized) {
                        fullPersonInitialized = true
                        log("onPersonInitialized() - lifecycle: ${viewLifecycleOwner?.lifecycle?.currentState}")
                        // A subclass may reset state during this callback, so registration below
                        // depends on the flag still being set.
                        onPersonInitialized(person)

                        if (fullPersonInitialized) { // check for 'fullPersonInitialized' once more
                            // Calls the base implementation directly because this class's override
                            // would recheck the same flag.
                            super.registerListeners()
                        }
                    } else {
                        // Later updates only notify when the person reports field changes; a null
                        // fieldChanges is logged and skipped.
                        currentPerson.fieldChanges?.let { fieldChanges ->
                            if (fieldChanges.changesPresent) {
                                log("onPersonChanged() - field changes detected. - lifecycle: ${viewLifecycleOwner?.lifecycle?.currentState}")
                                onPersonChanged(person, fieldChanges)
                            } else {
                                log("Field changes showed no changes, nothing to notify about. - lifecycle: ${viewLifecycleOwner?.lifecycle?.currentState}")
                            }
                        } ?: log("fullPersonInitialized was true, person.fieldChanges was null - unable to determine changes!")
                    }
                }
            }
        })

        // Second observer on the same LiveData, used only to deliver the first value to
        // onBindViewLifecycleOwner.
        val currentPersonLiveData = MediaDescriptionCompatApi21.Builder.currentPersonLiveData()

        currentPersonLiveData.observe(owner, object : Observer<Person?> {
            override fun onChanged(currentPerson: Person?) {

                // Skipped when there is no view lifecycle owner or it has not reached CREATED, or
                // when the person is null.
                viewLifecycleOwner?.let { nonNullViewLifecycle ->
                    if(nonNullViewLifecycle.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED) && currentPerson != null) {
                        onBindViewLifecycleOwner(nonNullViewLifecycle, currentPerson)
                    }
                }

                // Observe only the first value.
                currentPersonLiveData.removeObserver(this)
            }
        })
    }

    /**
     * Return true to push [SyncViewState]s from sync events; the events only arrive when the event provider is enabled.
     */
    open fun shouldSubscribeToSyncEvents() = false

    /**
     * Called once with the current person after the view lifecycle owner is bound, if its lifecycle is at least created.
     */
    open fun onBindViewLifecycleOwner(viewLifecycleOwner: LifecycleOwner, person: Person) {}

    /**
     * Called the first time a fully loaded current person is available.
     */
    open fun onPersonInitialized(person: Person) {}

    /**
     * Called when the fully loaded current person changes and its field changes show differences. See [onPersonInitialized].
     */
    open fun onPersonChanged(person: Person, changes: PersonFieldChanges) {}

    /*****************************************************************************
     *
     * Base - these will be common to all sub presenters
     *
     ******************************************************************************/

    override fun registerListeners() {
        // Listeners stay unregistered until a fully loaded person exists, so DAO and bus callbacks
        // never see an unset currentPerson.
        if (fullPersonInitialized) {
            super.registerListeners()
        }
    }

    /**
     * Pushes the [SyncViewState] matching the sync event when [shouldSubscribeToSyncEvents] is true.
     */
    @Subscribe
    fun onSyncChanged(event: SyncEvent) {
        if (shouldSubscribeToSyncEvents()) {
            // Failures and gone entities end the sync state immediately so the UI never stays in a
            // started state.
            if (!event.isSuccess || event.mIsEntityGone) {
                pushState(SyncViewState.SyncCompleted)
                return
            }

            // Only the 0 and 100 progress values push states; intermediate progress is ignored.
            when (event.mProgress) {
                0 -> pushState(SyncViewState.SyncStarted)
                100 -> pushState(SyncViewState.SyncCompleted)
            }
        }
    }

    /*****************************************************************************
     *
     * Implementation - Utility methods
     *
     ******************************************************************************/

    /**
     * Personalizes a string depending on the person: for self-care the first string resource is used, otherwise the second one is
     * formatted with the person's best fit contact name.
     */
    fun Person.personalizeString(@StringRes selfCareStringRes: Int, @StringRes nonSelfCareStringRes: Int): String = applicationContext.let { context ->
        when (this@personalizeString.isSelfCareBeloved()) {
            true -> context.getString(selfCareStringRes)
            // A null contact passes null as the format argument.
            false -> context.getString(nonSelfCareStringRes, contact?.bestFitName)
        }
    }
}
