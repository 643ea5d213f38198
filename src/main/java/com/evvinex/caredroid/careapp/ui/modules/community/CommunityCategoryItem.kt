/*
 * Wraps a community Category as a FastAdapter list row. The item supplies the layout, the view
 * type and a stable identifier taken from the category id. Its ViewHolder binds its views with
 * ButterKnife when it is created, then fills in the name and favorite toggle each time a row is
 * bound.
 */
package com.evvinex.caredroid.careapp.ui.modules.community

import android.view.View
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.evvinex.caredroid.careapp.model.community.Category
import com.evvinex.caredroid.careapp.ui.view.ToggleButtonExt
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.walmart.caredroid.R

class CommunityCategoryItem(val category: Category) : AbstractItem<CommunityCategoryItem, CommunityCategoryItem.ViewHolder>() {
    /**
     * This is the same id that CategoriesDiffCallback compares, so adapter identity and diff
     * identity agree.
     */
    override fun getIdentifier(): Long {
        return category.id.toLong()
    }

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    class ViewHolder(view: View) : FastAdapter.ViewHolder<CommunityCategoryItem>(view) {
        @BindView(R.id.list_item_community_category_name)
        lateinit var name: TextView
        @BindView(R.id.list_item_community_category_favorite)
        lateinit var favorite: ToggleButtonExt

        /**
         * Binding must happen here, before bindView runs, or the lateinit views would throw on
         * first access.
         */
        init {
            ButterKnife.bind(this, itemView)
        }

        override fun bindView(item: CommunityCategoryItem, payloads: MutableList<Any>) {
            name.text = item.category.name
            favorite.setCheckedSilently(item.category.isFavorite)
        }

        override fun unbindView(item: CommunityCategoryItem) {

        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.list_item_community_category
    }

    /**
     * The root view id is reused as the view type constant that tells this row kind apart within
     * the adapter.
     */
    override fun getType(): Int {
        return R.id.list_item_community_category_root
    }
}
