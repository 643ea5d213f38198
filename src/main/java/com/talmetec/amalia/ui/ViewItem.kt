/*
 * Wraps one inflated root view and gives its item view lookups, the root's context and resolved
 * colors; subclasses override updateDataFromView to write input back into their data.
 */
package com.talmetec.amalia.ui

import android.content.Context
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.IdRes
import androidx.core.content.ContextCompat

/**
 * One item of a [ListViewDelegate] (or any part of a screen) built on its own root view.
 */
open class ViewItem(val rootView: View) {

    val context: Context
        get() = rootView.context

    /** The view of that id under the root view (like [View.findViewById], null when there is none). */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewById(@IdRes id: Int): T = rootView.findViewById<View>(id) as T

    /**
     * Resolves the color resource against the root view's context.
     */
    @ColorInt
    fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(context, id)

    /** Copies what the user entered in the views back into the item's data. */
    open fun updateDataFromView() {}
}
