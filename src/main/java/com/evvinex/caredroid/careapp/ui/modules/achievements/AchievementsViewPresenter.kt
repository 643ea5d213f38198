/*
 * Loads the current person's achievements and handles clicks on them. Once the base presenter
 * reports the person, loadData queries Achievement rows on a background dispatcher and pushes an
 * AchievementsLoaded state from the main scope, which the view delegate renders. A finished
 * achievements sync for the same person, delivered through Otto, runs the same reload. Click
 * events from the view are sent to analytics and then turned into a module action that opens the
 * viewer for the clicked achievement.
 */
package com.evvinex.caredroid.careapp.ui.modules.achievements

import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import androidx.transition.sync
import app.helpers.AppHelper
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.events.sync.AchievementsSyncEvent.FinishAchievementsSyncEvent
import com.evvinex.caredroid.careapp.model.Achievement
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider
import com.evvinex.caredroid.careapp.ui.modules.achievements.AchievementsViewViewEvent.AchievementClicked
import com.evvinex.caredroid.careapp.ui.modules.achievements.AchievementsViewViewState.AchievementsLoaded
import com.talmetec.amalia.core.ViewEvent
import com.squareup.otto.Subscribe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AchievementsViewPresenter : BasePersonCareDroidPresenter(true) {

    override fun onViewAttached(owner: LifecycleOwner) {
        if (!TextUtils.isEmpty("achievements")) {
            this.sync(ModulesProvider.getInstance().get("achievements"))
        }
    }

    override fun shouldSubscribeToSyncEvents() = true

    /**
     * loadData reads currentPerson, so the first load waits until the person is known.
     */
    override fun onPersonInitialized(person: Person) {
        loadData()
    }
    
    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is AchievementClicked -> {
                // The achievement's analytics name and its progress are attached as custom
                // properties before the event is sent.
                with(Analytics.builder().itemViewed("Achievement")) {
                    customProperty("Achievement", event.achievement.analyticsName)
                    customProperty("Progress", event.achievement.progress)
                    trackEvent()
                }

                // Asks the host module to open the viewer for this achievement, scoped to the
                // person uri and keyed by the achievement's localId.
                event.moduleCallback.onModuleActionAsked(ModuleUri.performActionViewer()
                    .forPerson(uri)
                    .on("achievements")
                    .withId(event.achievement.localId)
                    .build())
            }
        }
    }

    // Queries the current person's achievements in the background, then pushes them from the main scope.
    fun loadData() {
        scopeFor(Dispatchers.Default).launch {
            val achievements = withContext(Dispatchers.Default) {
                // Keeps only rows whose person_local_id matches the current person; with no
                // matches the list is empty and the grid shows nothing.
                AppHelper.queryBuilderNamed(Achievement::class.java, "this")
                    .also { it.where()
                        .eq("person_local_id", currentPerson.localId)
                    }
                    .query()
            }

            // The state is pushed from the main scope because the delegate renders it straight
            // into views.
            mainScope.launch {
                pushState(AchievementsLoaded(achievements))
            }
        }
    }

    /**
     * Otto finds this method by reflection, so it has no direct callers.
     */
    @Subscribe @Suppress("unused")
    fun onAchievementsSyncSuccess(event: FinishAchievementsSyncEvent) {
        val person = currentPerson
        // Sync results for other people are ignored, so only this person's list reloads.
        if (event.personLocalId == person.localId) {
            loadData()
        }
    }
}
