/*
 * Drives a RecyclerView from view states. A ListLoaded state goes to the inner Adapter, which
 * diffs the new rows against the shown ones with DiffUtil and dispatches only the differences.
 * Holders that the adapter creates send their events through onViewHolderEvent, where subclasses
 * can intercept them before they are pushed. A scroll listener, also called after layouts, reports
 * rows whose diff id has not been reported yet. Each new list forgets the ids that left, so a row
 * that returns is reported again.
 */
package com.talmetec.amalia.ui.recyclerview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.BaseViewDelegate
import com.talmetec.amalia.ui.recyclerview.adapter.BaseRecyclerViewHolder
import com.talmetec.amalia.ui.recyclerview.adapter.RecyclerItem
import com.talmetec.amalia.ui.recyclerview.diff.ChangePayload

/**
 * A view delegate showing [RecyclerItem]s in the recycler view [listId] under its root view.
 *
 * A [RecyclerViewState.ListLoaded] state replaces the rows, diffed on their [RecyclerItem.getDiffItem]:
 * same diff id means same row, a changed one is rebound with a [ChangePayload]. Events of the rows'
 * view holders pass [onInterceptEventChain] and are then pushed by this delegate. Rows shown on
 * screen for the first time are reported with [AmaliaCommonEvent.NewVisibleItemsDetected].
 *
 * @param dividerDecoration the decoration between rows; null puts a [SpaceItemOffsetDecoration] of [spaceDp].
 * @param itemTouchHelperCallback when given, swipes and drags of the rows go to it.
 * @param hasFixedSize whether the content does not change the recycler view's size.
 * @param needsEditModuleCallback whether the screen this list belongs to edits an entity.
 */
open class RecyclerViewDelegate(
    lifecycleOwner: LifecycleOwner,
    rootView: View,
    @IdRes listId: Int,
    layoutManager: RecyclerView.LayoutManager,
    spaceDp: Int,
    dividerDecoration: RecyclerView.ItemDecoration?,
    itemTouchHelperCallback: ItemTouchHelper.Callback?,
    hasFixedSize: Boolean,
    val needsEditModuleCallback: Boolean
) : BaseViewDelegate(lifecycleOwner, rootView) {

    /**
     * Looked up at construction, so the root view must already hold a RecyclerView with the list
     * id.
     */
    val recyclerView: RecyclerView = findViewById(listId)

    /**
     * Initialised before the init block, which runs after it in declaration order and installs it
     * on the recycler view.
     */
    private val adapter = Adapter()

    /** Diff ids of the rows already reported as visible. */
    private val reportedVisibleIds = mutableSetOf<String>()

    init {
        recyclerView.layoutManager = layoutManager
        recyclerView.setHasFixedSize(hasFixedSize)
        recyclerView.addItemDecoration(dividerDecoration ?: SpaceItemOffsetDecoration(rootView.context, spaceDp))
        recyclerView.adapter = adapter
        itemTouchHelperCallback?.let { ItemTouchHelper(it).attachToRecyclerView(recyclerView) }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Also called after a layout that changed the visible range.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = detectNewVisibleItems()
        })
    }

    /** The rows shown. */
    val items: List<RecyclerItem>
        get() = adapter.items

    /**
     * Other states are ignored. Trimming after the submit keeps only the ids of rows still
     * present: with a and b reported and a new list of b and c, only b stays known.
     */
    override fun renderViewState(state: ViewState) {
        if (state is RecyclerViewState.ListLoaded) {
            adapter.submit(state.items)
            val ids = state.items.mapTo(mutableSetOf()) { it.getDiffItem().diffId }
            reportedVisibleIds.retainAll(ids)
        }
    }

    /**
     * Sees every event a row pushes before this delegate pushes it; [RecyclerViewHolderInteractionEvent.originalEvent]
     * may be completed here.
     */
    open fun onInterceptEventChain(event: RecyclerViewHolderInteractionEvent) {}

    /**
     * Interception cannot stop the push, because the wrapper carries the same event instance that
     * is pushed right after.
     */
    private fun onViewHolderEvent(event: ViewEvent) {
        onInterceptEventChain(RecyclerViewHolderInteractionEvent(event))
        pushEvent(event)
    }

    /**
     * Each attached child is mapped to its adapter position, and positions outside items, such as
     * NO_POSITION for a child being removed, are dropped. Calling add on the reported set is both
     * the test and the record. With a and b on screen and a already reported, only b is pushed;
     * when all are known, nothing is pushed.
     */
    private fun detectNewVisibleItems() {
        val newItems = (0 until recyclerView.childCount)
            .map { recyclerView.getChildAdapterPosition(recyclerView.getChildAt(it)) }
            .filter { it in adapter.items.indices }
            .map { adapter.items[it].getDiffItem() }
            .filter { reportedVisibleIds.add(it.diffId) }
        if (newItems.isNotEmpty()) {
            pushEvent(AmaliaCommonEvent.NewVisibleItemsDetected(newItems.toSet()))
        }
    }

    inner class Adapter : RecyclerView.Adapter<BaseRecyclerViewHolder>() {

        /** The lifecycle owner of the list's view delegate, for the delegates of the rows. */
        val lifecycleOwner: LifecycleOwner
            get() = this@RecyclerViewDelegate.lifecycleOwner

        var items: List<RecyclerItem> = emptyList()
            private set

        /**
         * calculateDiff runs synchronously here. items becomes a copy of newItems before
         * dispatchUpdatesTo, because the binds that follow the notifications read items at the new
         * positions. The copy also keeps later edits to the caller's list out of the adapter.
         */
        fun submit(newItems: List<RecyclerItem>) {
            val oldItems = items
            val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize() = oldItems.size

                override fun getNewListSize() = newItems.size

                override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean {
                    val old = oldItems[oldPosition]
                    val new = newItems[newPosition]
                    // A row that keeps its diff id but changes class or layout counts as removed
                    // and inserted, so it is never rebound by a holder made for another layout.
                    return old.javaClass == new.javaClass && old.layoutRes == new.layoutRes &&
                        old.getDiffItem().diffId == new.getDiffItem().diffId
                }

                // Compared with equals, so a DiffItem without an equals override counts as
                // unchanged only when it is the same instance.
                override fun areContentsTheSame(oldPosition: Int, newPosition: Int) =
                    oldItems[oldPosition].getDiffItem() == newItems[newPosition].getDiffItem()

                override fun getChangePayload(oldPosition: Int, newPosition: Int): Any =
                    ChangePayload(oldItems[oldPosition].getDiffItem(), newItems[newPosition].getDiffItem())
            })
            items = newItems.toList()
            result.dispatchUpdatesTo(this)
        }

        override fun getItemCount() = items.size

        /** One view type per row class and view type, so a holder only ever binds rows of its own class. */
        private val viewTypes = mutableListOf<Pair<Class<*>, Int>>()

        private fun RecyclerItem.viewTypeKey(): Pair<Class<*>, Int> = javaClass to viewType

        /**
         * Numbers are given by first appearance: rows of keys A, B, A get types 0, 1, 0. The table
         * only grows, so a number once given keeps its key for holders already pooled.
         */
        override fun getItemViewType(position: Int): Int {
            val key = items[position].viewTypeKey()
            return viewTypes.indexOf(key).takeIf { it >= 0 } ?: viewTypes.size.also { viewTypes.add(key) }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder {
            // The type was computed from a row in items, so a row with its key is found here to
            // inflate the layout and create the holder.
            val item = items.first { it.viewTypeKey() == viewTypes[viewType] }
            val view = LayoutInflater.from(parent.context).inflate(item.layoutRes, parent, false)
            return item.createViewHolder(view).also {
                it.eventSink = ::onViewHolderEvent
                it.adapter = this
                it.onExtrasProvided()
            }
        }

        override fun onBindViewHolder(holder: BaseRecyclerViewHolder, position: Int) =
            onBindViewHolder(holder, position, mutableListOf())

        override fun onBindViewHolder(holder: BaseRecyclerViewHolder, position: Int, payloads: MutableList<Any>) {
            val item = items[position]
            holder.adapterItem = item
            item.bind(holder, payloads)
        }
    }
}
