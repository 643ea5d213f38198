/*
 * A row view holder that the adapter wires when it creates it: the adapter sets the event sink and
 * the adapter, then calls onExtrasProvided, and it sets adapterItem before each bind. Row code
 * sends events with pushEvent, which reaches the list delegate through that sink.
 */
package com.talmetec.amalia.ui.recyclerview.adapter

import android.view.View
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import com.talmetec.amalia.ui.recyclerview.RecyclerViewDelegate
import com.talmetec.amalia.core.ViewEvent

/**
 * The view holder of a [RecyclerItem]. Its events go up the list's delegate chain.
 */
open class BaseRecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /** The item bound last, null before the first bind. */
    var adapterItem: RecyclerItem? = null
        /**
         * Only code in this module sets it, and the adapter does so right before each bind.
         */
        internal set

    /**
     * Null until the adapter wires the holder; until then, pushEvent drops events without notice.
     */
    internal var eventSink: ((ViewEvent) -> Unit)? = null

    /** The root view of the row, the [itemView]. */
    val parentView: View
        get() = itemView

    /** The adapter of the list showing this row, set when the holder is created. */
    lateinit var adapter: RecyclerViewDelegate.Adapter
        internal set

    /** Called once the holder was given its [adapter], before its first bind. */
    open fun onExtrasProvided() {}

    /** The view of that id under the root view (like [View.findViewById], null when there is none). */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewById(@IdRes id: Int): T = itemView.findViewById<View>(id) as T

    /** Pushes an event of this row to the list's view delegate. */
    fun pushEvent(event: ViewEvent) {
        eventSink?.invoke(event)
    }
}
