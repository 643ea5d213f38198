/*
 * Describes one row to the recycler adapter: its layout, the key that picks shared holders, its
 * diff data, and the holder factory and bind step that the adapter calls.
 */
package com.talmetec.amalia.ui.recyclerview.adapter

import android.view.View
import androidx.annotation.LayoutRes
import com.talmetec.amalia.ui.recyclerview.diff.DiffItem

/**
 * One row of a [com.talmetec.amalia.ui.recyclerview.RecyclerViewDelegate]: its layout, its view
 * holder and how to bind it. Rows of the same layout share view holders.
 */
interface RecyclerItem {

    @get:LayoutRes
    val layoutRes: Int

    /** Rows of the same class and view type share view holders; by default, those of one layout. */
    val viewType: Int
        get() = layoutRes

    /** The data this row shows, which the list diffs on. */
    fun getDiffItem(): DiffItem

    /**
     * Called by the adapter with the view just inflated from layoutRes, once for each new holder
     * of this row's view type.
     */
    fun createViewHolder(itemView: View): BaseRecyclerViewHolder

    /**
     * Binds the row to [holder]; [payloads] holds the [com.talmetec.amalia.ui.recyclerview.diff.ChangePayload]s
     * of a change, or is empty for a full bind.
     */
    fun bind(holder: BaseRecyclerViewHolder, payloads: List<Any>)
}
