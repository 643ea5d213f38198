/*
 * A FastAdapter list item that carries no data and only inflates the community guidelines layout.
 * Its view holder binds and unbinds nothing, so the row shows only what the layout itself holds.
 */
package com.evvinex.caredroid.careapp.ui.modules.community

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.walmart.caredroid.R

class CommunityGuidelinesItem : AbstractItem<CommunityGuidelinesItem, CommunityGuidelinesItem.ViewHolder>() {

    /**
     * FastAdapter uses this id to tell view types apart.
     */
    override fun getType(): Int = R.id.item_community_guidelines
    override fun getLayoutRes(): Int = R.layout.item_community_guidelines
    override fun getViewHolder(v: View) = ViewHolder(v)

    class ViewHolder constructor(view: View) : FastAdapter.ViewHolder<CommunityGuidelinesItem>(view) {

        override fun bindView(item: CommunityGuidelinesItem, payloads: MutableList<Any>) = Unit
        override fun unbindView(item: CommunityGuidelinesItem) = Unit
    }
}
