/*
 * Shows a community home screen built from a profile card and two presenters, and turns the user's
 * taps into module URIs for the parent fragment. onCreate wraps the profile card and adds it to
 * the inherited cards wrapper. onViewCreated then creates a view delegate, binds both presenters
 * to it, and attaches the wrapper to the card anchor. The home and favorite presenters send their
 * states to one shared handler. When favoriting needs community membership, the category is held
 * in pendingFavoriteCategory across the join flow and favorited in onResume.
 */
package com.evvinex.caredroid.careapp.ui.modules.community

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import butterknife.BindString
import butterknife.BindView
import com.evvinex.caredroid.amalia.presenterProviderExt
import com.evvinex.caredroid.careapp.model.community.Category
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.cards.CardsWrapper
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment
import com.evvinex.caredroid.careapp.ui.components.apptoolbar.AppToolbar
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.community.favorite.CommunityFavoritePresenter
import com.evvinex.caredroid.careapp.ui.modules.community.favorite.CommunityFavoriteState
import com.evvinex.caredroid.careapp.ui.modules.community.home.CommunityHomeEvent
import com.evvinex.caredroid.careapp.ui.modules.community.home.CommunityHomePresenter
import com.evvinex.caredroid.careapp.ui.modules.community.home.CommunityHomeViewDelegate
import com.evvinex.caredroid.careapp.ui.modules.community.profile.CommunityProfileCardFragment
import com.evvinex.caredroid.careapp.ui.modules.webview.WebViewFragment
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.core.ViewState
import com.walmart.caredroid.R
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import androidx.transition.isCommunityUser
import androidx.transition.showCommunityJoinPrompt

class CommunityCategoryViewFragment : BaseFragment(), ModuleCallback {
    @BindView(R.id.cardanchor)
    internal lateinit var cardAnchor: FrameLayout

    @BindView(R.id.toolbar)
    internal lateinit var toolbar: AppToolbar

    @BindString(R.string.Community_Guidelines_title)
    internal lateinit var guidelinesTitle: String

    @BindString(R.string.Community_Guidelines_url)
    internal lateinit var guidelinesUrl: String

    /**
     * Resolved lazily on first use, not at construction. It throws if the fragment has no parent
     * or the parent does not implement ModuleCallback, so every navigation path depends on that
     * parent.
     */
    val moduleCallback: ModuleCallback by lazy { parentFragment as ModuleCallback }

    private val mCommunityHomePresenter by presenterProviderExt<CommunityHomePresenter>()

    private val communityFavPresenter by presenterProviderExt<CommunityFavoritePresenter>()

    private lateinit var communityHomeViewDelegate: CommunityHomeViewDelegate

    // category to favorite once the user has joined the community
    var pendingFavoriteCategory: Category? = null

    /**
     * The profile card gets this fragment's own uri as its argument. The !! below throws if the
     * wrapper inherited from BaseFragment is still null here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // build the profile card instance
        val cardPData = uri
        val profileCardFragment = CommunityProfileCardFragment()
        CardFragment.setupInstance(profileCardFragment, cardPData)

        val builder = CardsWrapper.Builder.createWithAnimation(ViewUtils.getLongAnimTime(context).toLong())
        builder.mHeaderOrFooter = 0
        builder.mPosition = 0
        builder.mCardFragment = profileCardFragment
        // The card is only registered here. It is not shown until onViewCreated attaches the
        // wrapper to cardAnchor.
        mCardsWrapper!!.add(builder)
    }

    /**
     * Forwards unchanged to the parent. The guidelines click also goes through this method.
     */
    override fun onModuleActionAsked(uri: Uri) {
        moduleCallback.onModuleActionAsked(uri)
    }

    override fun onResume() {
        super.onResume()

        // if need to finish the favorite process after user joins the community
        if (pendingFavoriteCategory != null && isCommunityUser) {
            communityFavPresenter.markFavorite(pendingFavoriteCategory!!, true, 4)
        }
        // Cleared on every resume, whether or not the favorite ran, so an abandoned join never
        // triggers the favorite later.
        pendingFavoriteCategory = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new delegate is built for each view, tied to the view's lifecycle owner. Its events
        // are routed to onCommunityHomeEvent.
        val delegate = CommunityHomeViewDelegate(viewLifecycleOwner, view)
        delegate.propagateEventsTo { viewEvent -> onCommunityHomeEvent(viewEvent) }
        communityHomeViewDelegate = delegate

        // listen to the presenter view states, also for the event in the ephemeral state flow
        mCommunityHomePresenter.run {
            // bind must run first. The checkNotNull below throws IllegalStateException with this
            // message if the presenter still has no view lifecycle owner.
            bind(communityHomeViewDelegate)
            val owner = checkNotNull(this.viewLifecycleOwner) {
                "You must call bind() prior to propagating states as the view lifecycle owner is required."
            }
            // LiveData states are observed only while the view's owner is active. Id 0 marks
            // states from the home presenter.
            viewStateLiveData.observe(owner, StateObserver<ViewState>(0, this@CommunityCategoryViewFragment))
            // Null ephemeral values are dropped before handling. Collection runs in viewScope.
            ephemeralStateFlow.filterNotNull()
                .onEach { event -> onCommunityHomeState(event) }
                .launchIn(viewScope)
        }
        // The favorite presenter binds to the same delegate and follows the same bind-then-observe
        // order, with observer id 1.
        communityFavPresenter.run {
            bind(communityHomeViewDelegate)
            val owner = checkNotNull(this.viewLifecycleOwner) {
                "You must call bind() prior to propagating states as the view lifecycle owner is required."
            }
            viewStateLiveData.observe(owner, StateObserver<ViewState>(1, this@CommunityCategoryViewFragment))
            ephemeralStateFlow.filterNotNull()
                .onEach { event -> onCommunityHomeState(event) }
                .launchIn(viewScope)
        }

        // Attaches the card added in onCreate, after both presenters are bound to the view.
        mCardsWrapper!!.attach(cardAnchor, false)
        mCardsWrapper!!.attachToView(CommunityProfileCardFragment.TAG)
        sync(25)

        // Records an index-viewed analytics event, with the source read from this fragment's uri
        // and the type fixed as "Community".
        val property = Analytics.builder().indexViewed()
        property.customProperty("Source", ModuleUri.getSource(this.uri))
        property.customProperty("Type", "Community")
        property.trackEvent()
    }

    override fun provideAppToolbar(): AppToolbar {
        return toolbar
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_community
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Catch the [CommunityHomeEvent].
     */
    private fun onCommunityHomeEvent(event: ViewEvent) {
        // Event types not listed here are ignored. Category and category-group clicks both build a
        // viewer URI tagged with source "Community home". They differ only in the target
        // ("community" or "community_category_group") and in where the id comes from. Guidelines
        // opens a web view in a bottom sheet, with the bound URL and title.
        when (event) {
            is CommunityHomeEvent.CategoryClicked -> {
                val moduleUri = ModuleUri.performActionViewer()
                moduleUri.mBuilder.appendQueryParameter("source", "Community home")
                moduleCallback.onModuleActionAsked(
                    moduleUri
                        .forPerson(uri)
                        .on("community")
                        .withId(event.category.id)
                        .build())
            }
            is CommunityHomeEvent.CategoryGroupClicked -> {
                val moduleUri = ModuleUri.performActionViewer()
                moduleUri.mBuilder.appendQueryParameter("source", "Community home")
                moduleCallback.onModuleActionAsked(
                    moduleUri
                        .forPerson(uri)
                        .on("community_category_group")
                        .withId(event.id)
                        .build())
            }
            is CommunityHomeEvent.GuidelinesClicked -> {
                val moduleUri = ModuleUri.performActionView("open_bottom_sheet")
                moduleUri.withParcelableArgument(WebViewFragment.KEY_URL, Uri.parse(guidelinesUrl))
                moduleUri.mBuilder.appendQueryParameter(WebViewFragment.KEY_TITLE, guidelinesTitle)
                onModuleActionAsked(moduleUri
                    .forPerson(uri)
                    .on("web_view")
                    .build())
            }
        }
    }

    /**
     * Handles the view states and ephemeral states of both presenters.
     */
    private fun onCommunityHomeState(viewState: ViewState) {
        // if the user must first join the community
        (viewState as? CommunityFavoriteState.FavoriteRequiresCommunityUser)?.apply {
            // trigger the community prompt
            this@CommunityCategoryViewFragment.showCommunityJoinPrompt(
                "Community home - Favorite category", onJoinClicked = { joinUri ->
                pendingFavoriteCategory = category
                moduleCallback.onModuleActionAsked(joinUri)
            })
        }
    }

    /**
     * Forwards the view states of either presenter to the fragment.
     */
    private class StateObserver<T>(
        private val id: Int, private val fragment: CommunityCategoryViewFragment
    ) : Observer<ViewState> {
        /**
         * Both ids lead to the same handler. A null state throws IllegalStateException, and any id
         * other than 0 or 1 throws NullPointerException.
         */
        override fun onChanged(viewState: ViewState?) {
            when (id) {
                0 -> fragment.onCommunityHomeState(checkNotNull(viewState))
                1 -> fragment.onCommunityHomeState(checkNotNull(viewState))
                else -> throw NullPointerException()
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(uri: Uri): CommunityCategoryViewFragment {
            val fragment = CommunityCategoryViewFragment()
            BaseFragment.setupInstance(fragment, uri, false)
            return fragment
        }
    }
}
