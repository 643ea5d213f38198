/*
 * Recycler item that renders one section header. The base class inflates the header layout named
 * by layoutRes. createViewHolder wraps that view, so the title and subtitle views are looked up
 * once per holder. bind then copies the section's title and subtitle into them.
 */
package com.evvinex.caredroid.careapp.amalia.ui.recyclerview

import android.view.View
import android.widget.TextView

import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.section.SectionConfig
import com.talmetec.amalia.ui.recyclerview.adapter.BaseRecyclerItem
import com.talmetec.amalia.ui.recyclerview.adapter.BaseRecyclerViewHolder
import com.walmart.caredroid.R

class HeaderRecyclerViewItem(val sectionConfig: SectionConfig) : BaseRecyclerItem(sectionConfig) {

    override val layoutRes: Int = R.layout.list_item_card_system_header

    class ViewHolder(parentView: View) : BaseRecyclerViewHolder(parentView) {

        val title: TextView = parentView.findViewById(R.id.list_item_card_system_header_title)
        val subTitle: TextView = parentView.findViewById(R.id.list_item_card_system_header_subtitle)
    }

    override fun createViewHolder(itemView: View) = ViewHolder(itemView)

    //Item binding
    override fun bind(holder: BaseRecyclerViewHolder, payloads: List<Any>) {
        // The cast throws if the holder was not made by this item's createViewHolder.
        holder as ViewHolder
        val sectionConfig = this.sectionConfig
        holder.title.text = sectionConfig.title
        holder.subTitle.text = sectionConfig.subtitle
    }
}
