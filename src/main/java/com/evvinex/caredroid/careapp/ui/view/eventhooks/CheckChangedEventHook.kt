/*
 * Turns check changes on a CompoundButton inside a FastAdapter row into events for the hook
 * subclass that is attached. On each toggle, the listener set in attachEvent finds the adapter in
 * the row's view tag. It then resolves the item at the holder's current position and dispatches by
 * the hook's concrete type.
 */
package com.evvinex.caredroid.careapp.ui.view.eventhooks

import android.view.View
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.evvinex.caredroid.careapp.ui.modules.community.CommunityCategoryItem
import com.evvinex.caredroid.careapp.ui.modules.community.favorite.CommunityFavoriteEvent
import com.evvinex.caredroid.careapp.ui.modules.community.home.CommunityHomeViewDelegateFavoriteCheckChanged
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.listeners.CustomEventHook
import com.walmart.caredroid.R

abstract class CheckChangedEventHook<Item : IItem<*, *>> : CustomEventHook<Item>() {

    override fun attachEvent(view: View, viewHolder: RecyclerView.ViewHolder) {
        if (view is CompoundButton) {
            view.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                    val adapter = viewHolder.itemView.getTag(R.id.fastadapter_item_adapter)
                    if (adapter !is FastAdapter<*>) return

                    val position = viewHolder.adapterPosition
                    // A holder that is not bound to an adapter position reports NO_POSITION, and
                    // the toggle is dropped.
                    if (position == RecyclerView.NO_POSITION) return

                    val item = adapter.getItem(position) ?: return

                    // Only the favorite hook acts here, and other subclasses ignore the toggle;
                    // the item is cast to CommunityCategoryItem, so that hook must be attached
                    // only to such rows.
                    when (val hook = this@CheckChangedEventHook) {
                        is CommunityHomeViewDelegateFavoriteCheckChanged ->
                            hook.delegate.pushEvent(CommunityFavoriteEvent.FavoriteCategoryRequested((item as CommunityCategoryItem).category, isChecked))
                    }
                }
            })
        }
    }
}
