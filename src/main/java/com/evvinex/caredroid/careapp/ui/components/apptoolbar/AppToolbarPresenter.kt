/*
 * Feeds the app toolbar with the current person when it uses AVATAR navigation. loadInitialState
 * subscribes to the current person LiveData, onPersonReceived filters updates, and onPersonLoaded
 * queries the beloveds on the main dispatcher and pushes a PersonReady state. The observer added
 * in loadInitialState is removed in onPresenterDestroyed, and both steps are guarded by the same
 * navigation type check.
 */
package com.evvinex.caredroid.careapp.ui.components.apptoolbar

import android.support.v4.media.MediaDescriptionCompatApi21

import androidx.lifecycle.Observer
import androidx.transition.queryAllBeloveds

import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.components.apptoolbar.AppToolbarNavigationType.AVATAR

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AppToolbarPresenter
constructor(
    val navigationType: AppToolbarNavigationType
) : BaseCareDroidPresenter() {

    // Only checked for null, so it marks whether any person has been loaded yet.
    private var lastLoadedPerson: Person? = null

    // Kept as one field so that the instance passed to removeObserver is the same one that was
    // registered.
    private val personObserver = Observer<Person> { onPersonReceived(it) }

    override fun loadInitialState() {
        if (navigationType == AVATAR) {
            // observeForever ignores lifecycles, so this observer keeps firing until
            // onPresenterDestroyed removes it.
            MediaDescriptionCompatApi21.Builder.currentPersonLiveData().observeForever(personObserver)
        }
    }

    // Reload only on the first person or when its id, name or avatar changed
    private fun onPersonReceived(person: Person) {
        val fieldChanges = person.fieldChanges
        // A null fieldChanges counts as unknown changes and always triggers a reload.
        if (fieldChanges == null || lastLoadedPerson == null) {
            onPersonLoaded(person)
        } else if (fieldChanges.personIdChanged || fieldChanges.nameChanged || fieldChanges.profileAvatarChanged) {
            onPersonLoaded(person)
        }
    }

    fun onPersonLoaded(person: Person) {
        // Set before the coroutine starts, so a later update is filtered by its field changes even
        // if this load has not finished.
        lastLoadedPerson = person

        scopeFor(Dispatchers.Main).launch {
            val queryAllBeloveds = queryAllBeloveds()
            // Only the beloveds' local ids go into the state, one per queried beloved in query
            // order.
            val beloveds = queryAllBeloveds.map { it.localId }
            pushState(AppToolbarState.PersonReady(person, beloveds))
        }
    }

    override fun onPresenterDestroyed() {
        super.onPresenterDestroyed()
        if (navigationType == AVATAR) {
            MediaDescriptionCompatApi21.Builder.currentPersonLiveData().removeObserver(personObserver)
        }
    }
}
