/*
 * Drives the category screen from LiveData: one observer class serves two streams, picked by the
 * integer kind given at construction. For the topics kind, the value is cast to a
 * category-and-topics pair that updates paging, the toolbar, analytics and the list. For the
 * status kind, the value is cast to a ViewStateChange that stops the spinners and shows or clears
 * the footer and snackbars. It writes straight into public fields of the fragment, so those fields
 * and adapters must be set up before the first emission.
 */
package com.evvinex.caredroid.careapp.ui.modules.community

import androidx.lifecycle.Observer
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.viewmodel.ViewStateChange
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicItem
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicsDiffCallback
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicsViewModel
import com.walmart.caredroid.R
import androidx.transition.applyVisibility
import com.mikepenz.fastadapter.commons.utils.FastAdapterDiffUtil
import com.evvinex.caredroid.careapp.ui.utils.hide
import androidx.transition.isCommunityUser
import androidx.transition.snackbarCheckInternet
import androidx.transition.snackbarSomethingWentWrong

// Observer kinds: view status changes and category/topics updates.
internal const val CategoryInfoAndError = 0
internal const val CategoryInfoAndTopics = 1

/**
 * T is unchecked: onChanged casts by kind, so pairing a kind with LiveData of another type fails
 * with a ClassCastException at the first emission.
 */
class CommunityCategoryObserver<T>(private val type : Int, private val fragment : CommunityCategoryViewerFragment) : Observer<T> {

    override fun onChanged(t: T) {
        when(type){
            CategoryInfoAndTopics ->{
                val (loadedCategory, topics) = t as CommunityTopicsViewModel.CategoryAndTopics

                // Paging stays on while fewer topics are loaded than the category's all-time
                // count; for example, 40 of 55 keeps it on and 55 of 55 turns it off.
                fragment.loadMore = topics.size < loadedCategory.topicsAllTime
                // Removed first, so the listener is never attached twice.
                fragment.recyclerView.removeOnScrollListener(fragment.onScrollListener)
                if(fragment.loadMore){
                    fragment.recyclerView.addOnScrollListener(fragment.onScrollListener)
                }
                fragment.progressBar.hide()

                fragment.category = loadedCategory
                with(fragment){
                    toolbar.title = category.name
                    toolbar.menu.findItem(R.id.menu_community_topics_share).isVisible = true
                    // The button is shown when the category allows new topics, or whenever the
                    // person is not a community user.
                    newTopicButton.applyVisibility(fragment.category.userCanCreateTopic || !isCommunityUser)
                }

                val analyticsBuilder = Analytics.builder()
                // The fragment's track-once id is set on every event this observer sends, so all
                // emissions for one fragment instance share one key.
                analyticsBuilder.mEvent.mTrackOnceKey = fragment.trackOnceId
                analyticsBuilder.itemViewed("Community category").also { itemViewedBuilder ->
                    itemViewedBuilder.customProperty("Source", ModuleUri.getSource(fragment.uri))
                    itemViewedBuilder.category(fragment.category.longId)
                }.trackEvent()
                Analytics.getInstance().unionProperty("Categories viewed", fragment.category.id)

                // The page request is settled, so the pending flag and any footer (spinner or
                // load-more item) are reset before the new list is diffed in.
                fragment.loadMoreRequested = false
                fragment.clearFooter()
                // Diffing against the adapter's current items updates only the changed rows
                // instead of replacing the whole list.
                FastAdapterDiffUtil.set(fragment.itemAdapter, topics.map { CommunityTopicItem(it) },CommunityTopicsDiffCallback())
                // The flag is consumed once, so later page loads keep the current scroll position.
                if(fragment.requestScrollToTop){
                    fragment.requestScrollToTop=false
                    fragment.recyclerView.scrollToPosition(0)
                }
            }
            CategoryInfoAndError ->{
                // Null values are ignored, and states other than the three below do nothing.
                t?.apply{
                    when(this as ViewStateChange){
                        ViewStateChange.NoNetwork -> {
                            fragment.stopSwiping()

                            // The footer appears only if a next page was requested, which gives
                            // the user a retry after the failure.
                            fragment.showLoadMoreFooter()

                            fragment.snackbarCheckInternet()
                        }
                        ViewStateChange.FetchFailure -> {
                            fragment.stopSwiping()

                            fragment.showLoadMoreFooter()

                            fragment.snackbarSomethingWentWrong()
                        }
                        ViewStateChange.FetchSuccess -> {
                            fragment.stopSwiping()
                            fragment.clearFooter()
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }
}
