/*
 * Builds the community home screen from three vertical lists inside one scroll container: all
 * categories, favorite categories and category groups, each backed by its own FastAdapter. init
 * wires the adapters, click listeners and favorite hook before any state is drawn. renderViewState
 * then draws each incoming ViewState. A loaded state diffs fresh item lists into the item
 * adapters. The favorite states redraw single category rows found by their id. User actions go
 * back out through pushEvent, both from this class and from the shared CategoryClickListener
 * instances, which call it on this delegate.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.home

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.ui.modules.community.CategoriesDiffCallback
import com.evvinex.caredroid.careapp.ui.modules.community.CategoryGroup
import com.evvinex.caredroid.careapp.ui.modules.community.CommunityCategoryItem
import com.evvinex.caredroid.careapp.ui.modules.community.CommunityGuidelinesItem
import com.evvinex.caredroid.careapp.ui.modules.community.favorite.CommunityFavoriteState
import com.evvinex.caredroid.careapp.ui.modules.community.group.CommunityCategoryGroupDiffCallback
import com.evvinex.caredroid.careapp.ui.modules.community.group.CommunityCategoryGroupItem
import androidx.transition.applyVisibility
import androidx.transition.showSnackbar
import com.evvinex.caredroid.careapp.ui.utils.hide
import com.evvinex.caredroid.careapp.ui.utils.show
import com.mikepenz.fastadapter.commons.utils.FastAdapterDiffUtil
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.talmetec.amalia.core.ViewState
import com.walmart.caredroid.R

class CommunityHomeViewDelegate(
        lifecycleOwner: LifecycleOwner,
        rootView: View
) : BaseCaredroidViewDelegate(lifecycleOwner, rootView) {

    private val allCategoriesRecyclerView = rootView.findViewById<RecyclerView>(R.id.module_community_recyclerview)
    private val favCategoriesRecyclerView = rootView.findViewById<RecyclerView>(R.id.module_community_favorite_categories_recyclerview)
    private val categoryGroupRecyclerView = rootView.findViewById<RecyclerView>(R.id.module_community_category_group_recyclerview)
    private val favCategoriesHeading = rootView.findViewById<TextView>(R.id.module_community_favorite_categories_heading)
    private val scrollContainer = rootView.findViewById<NestedScrollView>(R.id.module_community_scroll_container)
    private val progressBar = rootView.findViewById<ProgressBar>(R.id.module_community_progress_bar)

    /**
     * One type 0 listener serves both category lists. It casts every clicked row to
     * CommunityCategoryItem, so other rows in those lists must consume their own clicks.
     */
    private val onCategoryClickListener = CategoryClickListener<IItem<*, *>>(type = 0, delegate = this)
    private val onCategoryGroupClickListener = CategoryClickListener<IItem<*, *>>(type = 1, delegate = this)

    /**
     * onBind picks the view this hook attaches to. That is the favorite view for category rows and
     * null for any other holder, such as the guidelines footer.
     */
    private val onFavoriteCheckChanged = object : CommunityHomeViewDelegateFavoriteCheckChanged(this) {
        override fun onBind(holder: RecyclerView.ViewHolder): View? {
            return when (holder) {
                is CommunityCategoryItem.ViewHolder -> holder.favorite
                else -> null
            }
        }
    }

    /** For All Categories */
    private val allCategoriesItemAdapter: ItemAdapter<CommunityCategoryItem>
    /**
     * Second in the FastAdapter's adapter list, so the guidelines footer it holds is drawn after
     * every category row.
     */
    private val allCategoriesFooterAdapter: ItemAdapter<AbstractItem<*, *>>
    private val allCategoriesFastAdapter: FastAdapter<IItem<*, *>>

    /** For Favorite Categories */
    private val favCategoriesItemAdapter: ItemAdapter<CommunityCategoryItem>
    private val favCategoriesFooterAdapter: ItemAdapter<AbstractItem<*, *>>
    private val favCategoriesFastAdapter: FastAdapter<IItem<*, *>>

    /** For Category Groups */
    private val categoryGroupItemAdapter: ItemAdapter<CommunityCategoryGroupItem>
    private val categoryGroupFastAdapter: FastAdapter<IItem<*, *>>

    /**
     * All adapter fields are vals assigned here, so renderViewState can rely on them being set.
     */
    init {
        allCategoriesRecyclerView.layoutManager = LinearLayoutManager(rootView.context, RecyclerView.VERTICAL, false)
        // Nested scrolling is switched off so these lists move with the outer NestedScrollView
        // instead of scrolling on their own.
        allCategoriesRecyclerView.isNestedScrollingEnabled = false
        allCategoriesItemAdapter = ItemAdapter()
        allCategoriesFooterAdapter = ItemAdapter()
        allCategoriesFastAdapter = FastAdapter.with(mutableListOf(allCategoriesItemAdapter, allCategoriesFooterAdapter))
        // Stable ids let RecyclerView keep track of rows by item identifier, which the row lookups
        // by longId in renderViewState build on.
        allCategoriesFastAdapter.setHasStableIds(true)
        allCategoriesFastAdapter.withOnClickListener(onCategoryClickListener)
        allCategoriesFastAdapter.withEventHook(onFavoriteCheckChanged)
        allCategoriesRecyclerView.adapter = allCategoriesFastAdapter

        favCategoriesRecyclerView.layoutManager = LinearLayoutManager(rootView.context, RecyclerView.VERTICAL, false)
        favCategoriesRecyclerView.isNestedScrollingEnabled = false
        favCategoriesItemAdapter = ItemAdapter()
        favCategoriesFooterAdapter = ItemAdapter()
        favCategoriesFastAdapter = FastAdapter.with(mutableListOf(favCategoriesItemAdapter, favCategoriesFooterAdapter))
        favCategoriesFastAdapter.setHasStableIds(true)
        favCategoriesFastAdapter.withOnClickListener(onCategoryClickListener)
        favCategoriesFastAdapter.withEventHook(onFavoriteCheckChanged)
        favCategoriesRecyclerView.adapter = favCategoriesFastAdapter

        categoryGroupRecyclerView.layoutManager = LinearLayoutManager(rootView.context, RecyclerView.VERTICAL, false)
        categoryGroupRecyclerView.isNestedScrollingEnabled = false
        categoryGroupItemAdapter = ItemAdapter()
        // Groups get no footer adapter, and no favorite hook either.
        categoryGroupFastAdapter = FastAdapter.with(categoryGroupItemAdapter)
        categoryGroupFastAdapter.withOnClickListener(onCategoryGroupClickListener)
        categoryGroupFastAdapter.setHasStableIds(true)
        categoryGroupRecyclerView.adapter = categoryGroupFastAdapter
    }

    /**
     * States not matched below are ignored without any change to the screen.
     */
    override fun renderViewState(state: ViewState) {
        when (state) {
            is CommunityHomeState.CategoriesLoading -> {
                // Only the progress bar is shown; the scroll container is left as it is.
                progressBar.show()
            }
            is CommunityHomeState.CategoriesLoaded -> {
                // Show only when data is loaded
                progressBar.hide()
                scrollContainer.show()

                // Add the guidelines footer only once
                if (allCategoriesFooterAdapter.adapterItemCount == 0) {
                    allCategoriesFooterAdapter.add(
                            CommunityGuidelinesItem().apply {
                                // Returning true reports the click as consumed, so FastAdapter
                                // skips the list-wide category listener. That listener would fail
                                // casting this footer to CommunityCategoryItem.
                                withOnItemClickListener { v, adapter, item, position ->
                                    pushEvent(CommunityHomeEvent.GuidelinesClicked)
                                    true
                                }
                            }
                    )
                }

                // A new wrapper is made for every category on each load. FastAdapterDiffUtil
                // compares them with the current items using the given callback and sends only the
                // changes to the list.
                val listAllCategories = state.allCategories.map { category -> CommunityCategoryItem(category) }.toMutableList()
                val listFavCategories = state.favoriteCategories.map { category -> CommunityCategoryItem(category) }.toMutableList()
                val listCategoryGroupFooters = mutableListOf<CommunityCategoryGroupItem>()

                // The Home group is offered only when there are favorites, and All always follows
                // it. With no favorites the list is [All]; with one or more it is [Home, All].
                if (listFavCategories.isNotEmpty()) {
                    listCategoryGroupFooters += CommunityCategoryGroupItem(CategoryGroup.Home)
                }

                listCategoryGroupFooters += CommunityCategoryGroupItem(CategoryGroup.All)

                // The heading and the favorites list are shown or hidden together, from the same
                // emptiness check.
                favCategoriesHeading.apply {
                    applyVisibility(listFavCategories.isNotEmpty())
                }

                favCategoriesRecyclerView.apply {
                    applyVisibility(listFavCategories.isNotEmpty())
                }

                // set replaces only the item adapters. The footer adapters keep the guidelines
                // item added above.
                FastAdapterDiffUtil.set(allCategoriesItemAdapter, listAllCategories, CategoriesDiffCallback())
                FastAdapterDiffUtil.set(favCategoriesItemAdapter, listFavCategories, CategoriesDiffCallback())
                FastAdapterDiffUtil.set(categoryGroupItemAdapter, listCategoryGroupFooters, CommunityCategoryGroupDiffCallback())
            }
            is CommunityFavoriteState.FavoriteChangeSuccess -> {
                // The category is looked up by its longId in both lists. The matching row is then
                // redrawn from its item, so the favorite view reflects the change.
                val position = allCategoriesItemAdapter.getAdapterPosition(state.category.longId)
                allCategoriesFastAdapter.notifyAdapterItemChanged(position)

                val favoritePosition = favCategoriesItemAdapter.getAdapterPosition(state.category.longId)
                favCategoriesFastAdapter.notifyAdapterItemChanged(favoritePosition)
            }
            is CommunityFavoriteState.FavoriteChangeFailed -> {
                // After the error message the same two rows are redrawn, so neither list keeps
                // showing the toggle that did not go through.
                rootView.showSnackbar(text = state.errorMsg)

                val position = allCategoriesItemAdapter.getAdapterPosition(state.category.longId)
                allCategoriesFastAdapter.notifyAdapterItemChanged(position)

                val favoritePosition = favCategoriesItemAdapter.getAdapterPosition(state.category.longId)
                favCategoriesFastAdapter.notifyAdapterItemChanged(favoritePosition)
            }
            is CommunityFavoriteState.FavoriteRequiresCommunityUser -> {
                // Only the all-categories row is redrawn in this case; the favorites list is left
                // untouched.
                val position = allCategoriesItemAdapter.getAdapterPosition(state.category.longId)
                allCategoriesFastAdapter.notifyAdapterItemChanged(position)
            }
        }
    }
}
