/*
 * Turns selection changes in a CheckBoxGroup or a RadioGroup inside a FastAdapter row into
 * poll-vote state for the topics viewer. Both listeners take the same path: they find the adapter
 * in the row's tag and resolve the item at the holder's position. They then map the checked view
 * ids to the option ids stored in each option view's tag and record them per post in the
 * delegate's selectedOptionsMap. Last, they send a ToggleVoteCta payload saying whether the
 * selected count lies within the poll's bounds.
 */
package com.evvinex.caredroid.careapp.ui.view.eventhooks

import android.view.View
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityPostItem
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicsViewerViewDelegateSetupVote
import com.evvinex.caredroid.careapp.ui.view.CheckBoxGroup
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.listeners.CustomEventHook
import com.walmart.caredroid.R

abstract class CheckChangedGroupEventHook<Item : IItem<*, *>> : CustomEventHook<Item>() {

    override fun attachEvent(view: View, viewHolder: RecyclerView.ViewHolder) {
        if (view is CheckBoxGroup) {
            view.setOnCheckChangeListener(object : CheckBoxGroup.OnCheckedChangeListener {

                override fun onCheckedChanged(group: CheckBoxGroup, checkedIds: List<Int>) {
                    val adapter = viewHolder.itemView.getTag(R.id.fastadapter_item_adapter)
                    if (adapter !is FastAdapter<*>) return

                    val position = viewHolder.adapterPosition
                    // A holder with no adapter position reports NO_POSITION, and the change is
                    // ignored.
                    if (position == RecyclerView.NO_POSITION) return

                    val item = adapter.getItem(position) ?: return

                    when (val hook = this@CheckChangedGroupEventHook) {
                        is CommunityTopicsViewerViewDelegateSetupVote -> {
                            if (item !is CommunityPostItem) return
                            val post = item.post
                            val poll = post.poll ?: return

                            // Each checked view must carry a String under community_option_id, or
                            // the cast fails.
                            val selectedIds = checkedIds.map {
                                group.findViewById<View>(it).getTag(R.id.community_option_id) as String
                            }
                            val minAnswers = poll.boundedMin
                            val maxAnswers = poll.boundedMax
                            val currentSelected = selectedIds.count()
                            // With boundedMin 1 and boundedMax 3, checking two options gives 2 in
                            // 1..3, so valid is true; unchecking all gives 0, which is false.
                            val valid = currentSelected in minAnswers..maxAnswers

                            // Replaces any earlier list for this post, so the map always holds the
                            // latest selection per post id.
                            hook.delegate.selectedOptionsMap.put(post.id, selectedIds)

                            // Sends a payload change for this single row, so the adapter can
                            // update only the vote button state rather than fully rebinding it.
                            adapter.notifyAdapterItemRangeChanged(position, 1, CommunityPostItem.ToggleVoteCta(valid))
                        }
                    }
                }
            })
        } else if (view is RadioGroup) {
            view.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {

                override fun onCheckedChanged(group: RadioGroup, radioId: Int) {
                    // A RadioGroup reports one id, so it is wrapped in a list to let the code
                    // below mirror the CheckBoxGroup branch.
                    val checkedIds = listOf(radioId)

                    val adapter = viewHolder.itemView.getTag(R.id.fastadapter_item_adapter)
                    if (adapter !is FastAdapter<*>) return

                    val position = viewHolder.adapterPosition
                    if (position == RecyclerView.NO_POSITION) return

                    val item = adapter.getItem(position) ?: return

                    when (val hook = this@CheckChangedGroupEventHook) {
                        is CommunityTopicsViewerViewDelegateSetupVote -> {
                            if (item !is CommunityPostItem) return
                            val post = item.post
                            val poll = post.poll ?: return

                            val selectedIds = checkedIds.map {
                                group.findViewById<View>(it).getTag(R.id.community_option_id) as String
                            }
                            val minAnswers = poll.boundedMin
                            val maxAnswers = poll.boundedMax
                            val currentSelected = selectedIds.count()
                            // Uses the same bounds check as the checkbox branch; one selected
                            // radio gives a count of 1.
                            val valid = currentSelected in minAnswers..maxAnswers

                            hook.delegate.selectedOptionsMap.put(post.id, selectedIds)

                            adapter.notifyAdapterItemRangeChanged(position, 1, CommunityPostItem.ToggleVoteCta(valid))
                        }
                    }
                }
            })
        }
    }
}
