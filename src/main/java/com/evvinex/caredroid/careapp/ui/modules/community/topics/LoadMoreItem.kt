package com.evvinex.caredroid.careapp.ui.modules.community.topics

import android.view.View
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseFastAdapterViewHolder
import com.mikepenz.fastadapter.items.AbstractItem
import com.walmart.caredroid.R

/**
 * Special [com.mikepenz.fastadapter.items.AbstractItem]
 */
internal class LoadMoreItem() : AbstractItem<LoadMoreItem, LoadMoreItem.ViewHolder>() {

    /**
     * [getViewHolder]
     * @return [ViewHolder] wrapping the given view
     */
    override fun getViewHolder(v: View): ViewHolder = ViewHolder(view = v)

    /**
     * [getLayoutRes]
     * @return [Int] representing layout resource file
     */
    override fun getLayoutRes(): Int = R.layout.item_community_load_more

    /**
     * [getType]
     * @return [Int] representing item type, which is used by [com.mikepenz.fastadapter.FastAdapter]
     */
    override fun getType(): Int = R.id.item_community_load_more


    /**
     * Holds the load-more row, which shows only static layout content.
     */
    class ViewHolder(view: View) : BaseFastAdapterViewHolder<LoadMoreItem>(view) {

        /**
         * Nothing to bind: the item carries no data, so binding is a no-op regardless of payloads.
         */
        override fun bindView(item: LoadMoreItem, payloads: List<Any>) = Unit

    }

}
