package com.talmetec.amalia.ui.recyclerview

import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.recyclerview.adapter.RecyclerItem

/**
 * States rendered by a [RecyclerViewDelegate].
 */
sealed class RecyclerViewState : ViewState {

    /** The rows to show, in order; they replace the current ones (diffed). */
    class ListLoaded(val items: List<RecyclerItem>) : RecyclerViewState()
}
