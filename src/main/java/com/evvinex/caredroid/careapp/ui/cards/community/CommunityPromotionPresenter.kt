/*
 * Shows a community promotion card on the dashboard while no community user is present, and
 * dismisses it once a user appears. The presenter watches the view model's user LiveData only
 * between view attach and detach. A primary button click builds an action URI from the same
 * randomly chosen config that supplied the card text, resolves it off the main thread, then passes
 * it to the module callback.
 */
package com.evvinex.caredroid.careapp.ui.cards.community

import android.net.Uri
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.transition.cardConfig
import com.evvinex.caredroid.amalia.AmaliaModuleData
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemState
import com.evvinex.caredroid.careapp.model.community.CommunityUser
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardTypeImpl
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider
import com.evvinex.caredroid.careapp.ui.modules.community.CommunityJoinViewModel
import com.evvinex.caredroid.careapp.ui.modules.community.configs
import com.talmetec.amalia.core.ViewEvent
import com.walmart.caredroid.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CommunityPromotionPresenter :
    BaseCareDroidPresenter(),
    CardConfigEmitter {
    override val cardOwnerId: String = "COMMUNITY_PROMOTION_CARD"

    /**
     * Picked once per presenter instance, so the card body, button text and click target all come
     * from one config entry; random() throws if configs is empty.
     */
    var config = configs.random()

    val communityJoinViewModel = CommunityJoinViewModel()

    override val analyticsProvider = CardConfigAnalyticsProvider(
        "Community",
        "First use",
        "Community promotion",
        "Dashboard"
    )

    // Same instance for observe and removeObserver so detaching really unsubscribes
    private val userObserver = Observer<CommunityUser?> {
        onCommunityUserChanged(it)
    }

    /**
     * A null user shows the purple card; any non-null user dismisses the card by its owner id.
     */
    private fun onCommunityUserChanged(user: CommunityUser?) {
        if (user == null) {
            pushState(
                CardViewItemState.DisplayCard(
                    cardConfig{
                        ownerId = cardOwnerId
                        type = CardTypeImpl.Purple
                        subheading = getString(R.string.card_community_dashboard_subheading)
                        headline = getString(R.string.card_community_dashboard_headline)
                        body = getString(config.title)
                        icon {
                            id = R.drawable.icon_nav_community
                            tintId = CardTypeImpl.Purple.subheadingColor
                        }
                        button {
                            type = CardButtonTypeImpl.Primary
                            text = getString(config.cta)
                        }
                    }
                )
            )
        } else {
            pushState(CardViewItemState.DismissCard(cardOwnerId))
        }
    }

    override fun onViewAttached(owner: LifecycleOwner) {
        // Observation is bound to the owner's lifecycle, so updates arrive only while that owner
        // is active.
        communityJoinViewModel.userLiveData.observe(owner, userObserver)
    }

    override fun onViewDetached(owner: LifecycleOwner) {
        communityJoinViewModel.userLiveData.removeObserver(userObserver)
    }

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is CardViewItemEvent.PrimaryButtonClicked -> {
                val moduleData = event.moduleData
                // Launching on Main means the module callback runs on the main thread after the
                // background resolution finishes.
                scopeFor(this, Dispatchers.Main).launch {
                    val uri = processModuleUri(moduleData)
                    moduleData.moduleCallback.onModuleActionAsked(uri)
                }
            }
        }
    }

    /**
     * The resolver is looked up from the raw ciUri, while the URI it resolves also carries the
     * source parameter and the person from data.uri; !! throws if no resolver matches.
     */
    suspend fun processModuleUri(data: AmaliaModuleData): Uri = withContext(Dispatchers.Default) {
        val ciUri = getString(config.ciuriRes)
        val uri = ModuleUri.performActionCiUri(ciUri)
        // The parameter is appended to the builder before build, so it ends up in modUri.
        uri.mBuilder.appendQueryParameter("source", "Dashboard")
        val modUri = uri.forPerson(data.uri).build()
        return@withContext ModulesProvider.getInstance().getResolver(Uri.parse(ciUri))!!.resolveCiUri(modUri)
    }
}
