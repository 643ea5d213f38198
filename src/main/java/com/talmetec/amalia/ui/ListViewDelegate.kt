/*
 * Keeps an ordered list of view items in step with the children of one view group. Every refresh,
 * add and removal changes the list and the group together, so an item's index in viewItems matches
 * its root view's index among the group's children, as long as nothing else edits the group.
 * Subclasses build items in createViewItem and can react to removals in onViewItemRemoved.
 */
package com.talmetec.amalia.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.lifecycle.LifecycleOwner

/**
 * A view delegate showing a list of [ViewItem]s inside a plain view group (no recycling), one item
 * per data entry, made by [createViewItem].
 */
abstract class ListViewDelegate(
    lifecycleOwner: LifecycleOwner,
    rootView: View,
    @IdRes resId: Int
) : BaseViewDelegate(lifecycleOwner, rootView) {

    /** The view group holding the items' views; looked up on first use. */
    val listView: ViewGroup by lazy { findViewById<ViewGroup>(resId) }

    private val mutableViewItems = mutableListOf<ViewItem>()

    /** The items shown, in order. */
    val viewItems: List<ViewItem>
        get() = mutableViewItems

    /** Builds the view item of one data entry. */
    abstract fun createViewItem(item: Any): ViewItem

    /** Replaces every item with one built for each entry of [data]. */
    fun refreshViewItems(data: List<Any>) {
        // The group's views are dropped before the list, so both start empty; an empty data list
        // leaves no items at all.
        listView.removeAllViews()
        mutableViewItems.clear()
        data.forEach { addViewItem(it) }
    }

    /** Appends the view item of [item]. */
    fun addViewItem(item: Any): ViewItem {
        val viewItem = createViewItem(item)
        mutableViewItems.add(viewItem)
        listView.addView(viewItem.rootView)
        return viewItem
    }

    /** Removes [viewItem] from the list, then calls [onViewItemRemoved] with the index it had. */
    fun performItemRemoval(viewItem: ViewItem) {
        val index = mutableViewItems.indexOf(viewItem)
        // An item that is not in the list, such as one already removed, is ignored and
        // onViewItemRemoved is not called.
        if (index < 0) return
        mutableViewItems.removeAt(index)
        listView.removeView(viewItem.rootView)
        onViewItemRemoved(viewItem, index)
    }

    /** Called after a view item was removed from position [index]. */
    open fun onViewItemRemoved(viewItem: ViewItem, index: Int) {}

    /** Called when the user is done with [currentView]: moves the focus to the next view. */
    open fun onNextViewFocus(currentView: TextView) {
        // When no view lies below, focusSearch returns null and the focus stays where it is.
        currentView.focusSearch(View.FOCUS_DOWN)?.requestFocus()
    }

    @Suppress("UNCHECKED_CAST")
    protected fun <T> Any.castTo(): T = this as T
}
