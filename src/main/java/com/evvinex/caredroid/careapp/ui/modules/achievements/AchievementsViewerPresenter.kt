/*
 * Loads one achievement, picked by the entity id in the presenter's URI, and pushes it to the
 * view, starting when the person is initialized and again when a finished achievements sync for
 * that person is posted. On a CTA click it records analytics, then turns the achievement's action
 * URL into a module action for the event's callback.
 */
package com.evvinex.caredroid.careapp.ui.modules.achievements

import android.net.Uri
import android.util.Patterns
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.events.sync.AchievementsSyncEvent
import com.evvinex.caredroid.careapp.model.Achievement
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.webview.WebViewFragment
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewEvent
import kotlinx.coroutines.launch

class AchievementsViewerPresenter : BasePersonCareDroidPresenter(true) {

    private fun loadData() {
        // The lookup runs on defaultScope and takes the first row whose _id equals the URI's
        // entity id; if none matches, no state is pushed and the view keeps what it already shows.
        defaultScope.launch {
            val dao = Content.get().getBaseDao(Achievement::class.java)
            val query = dao.queryBuilder()
                .where()
                .eq("_id", ModuleUri.getEntityId(uri))
                .queryForFirst()

            query?.let {
                // The loaded achievement is handed back through mainScope before reaching the
                // view, instead of being pushed from the query's scope.
                mainScope.launch {
                    pushState(AchievementsViewerViewState.AchievementLoaded(it))
                }
            }
        }
    }

    @Subscribe
    fun onAchievementsSyncSuccess(event: AchievementsSyncEvent.FinishAchievementsSyncEvent) {
        // Sync events for other persons are ignored, so only this person's finished sync triggers
        // a reload.
        if (event.personLocalId == currentPerson.localId) {
            loadData()
        }
    }

    override fun onPersonInitialized(person: Person) {
        loadData()
    }

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is AchievementsViewerViewEvent.CtaClicked -> {
                // Tracking runs before the action URL is checked, so a tap is recorded even when
                // the button has no URL.
                Analytics.builder().screenInteraction().apply {
                    customProperty("Name", "Achievement")
                    customProperty("Action", "Button tapped")
                    customProperty("Achievement", event.achievement.analyticsName)
                    customProperty("Progress", event.achievement.progress)
                }.trackEvent()

                val actionUrl = event.achievement.actionButton
                    ?.actionUrl
                    ?: return
                val actionUri = Uri.parse(actionUrl)
                // A valid CI URI becomes a CI action for this person; otherwise a web address,
                // such as an https page, opens in a web view bottom sheet; any other URL does
                // nothing.
                if (ModuleCiUri.isValid(actionUri)) {
                    event.moduleCallback.onModuleActionAsked(
                        ModuleUri.performActionCiUri(actionUrl)
                            .forPerson(uri)
                            .build()
                    )
                } else if (Patterns.WEB_URL.matcher(actionUri.toString()).matches()) {
                    event.moduleCallback.onModuleActionAsked(
                        ModuleUri.performActionView("open_bottom_sheet")
                            .apply { withParcelableArgument(WebViewFragment.KEY_URL, actionUri) }
                            .forPerson(uri)
                            .on("web_view")
                            .build()
                    )
                }
            }
        }
    }
}
