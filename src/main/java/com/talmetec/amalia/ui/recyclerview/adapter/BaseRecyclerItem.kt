/*
 * Holds a fixed DiffItem for a row and leaves the layout, holder creation and binding to
 * subclasses.
 */
package com.talmetec.amalia.ui.recyclerview.adapter

import com.talmetec.amalia.ui.recyclerview.diff.DiffItem

/**
 * A [RecyclerItem] showing [item].
 */
abstract class BaseRecyclerItem(private val item: DiffItem) : RecyclerItem {

    override fun getDiffItem(): DiffItem = item
}
