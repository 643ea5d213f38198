/*
 * Presents one CategoryGroup as a FastAdapter list row, inflating the category-group layout and
 * filling its name, description and logo views. The nested ViewHolder binds its views through
 * Butterknife when created, then bindView copies the group's title, description and logo into
 * them.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.group

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.evvinex.caredroid.careapp.ui.modules.community.CategoryGroup
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.walmart.caredroid.R

class CommunityCategoryGroupItem(@JvmField val categoryGroup: CategoryGroup) : AbstractItem<CommunityCategoryGroupItem, CommunityCategoryGroupItem.ViewHolder>() {

    /**
     * The id lets the adapter tell rows apart, e.g. categoryId 7 becomes 7L.
     */
    override fun getIdentifier(): Long = categoryGroup.categoryId.toLong()

    override fun getType(): Int = R.id.list_item_community_category_group_root

    override fun getViewHolder(v: View) = ViewHolder(v)

    override fun getLayoutRes(): Int = R.layout.list_item_community_category_group

    class ViewHolder(view: View) : FastAdapter.ViewHolder<CommunityCategoryGroupItem>(view) {

        @BindView(R.id.list_item_community_category_name) lateinit var name: TextView
        @BindView(R.id.list_item_community_category_description) lateinit var description: TextView
        @BindView(R.id.list_item_community_category_logo) lateinit var logo: ImageView

        init {
            // Must run before bindView, since the lateinit view fields stay unset until this call.
            ButterKnife.bind(this, itemView)
        }

        override fun bindView(item: CommunityCategoryGroupItem, payloads: MutableList<Any>) {
            name.setText(item.categoryGroup.title)
            description.setText(item.categoryGroup.description)
            logo.setImageResource(item.categoryGroup.logo)
        }

        /**
         * Nothing is reset here; the next bindView overwrites all three views.
         */
        override fun unbindView(item: CommunityCategoryGroupItem) {
        }
    }
}
