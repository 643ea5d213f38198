package com.talmetec.amalia.core

import com.talmetec.amalia.ui.ViewItem

/**
 * States rendered by a [com.talmetec.amalia.ui.ListViewDelegate]: the whole list, or one change
 * to it. Changes and requests are one-shot, so they are not applied twice when a view binds again.
 */
sealed class ListViewState : ViewState {

    /** Replaces every item of the list with one view item per entry of [data]. */
    class DataLoaded(val data: List<Any>) : ListViewState()

    /** Appends one view item for [data]. */
    class ItemAdded(val data: Any) : ListViewState(), EphemeralState

    /** Removes [viewItem] from the list. */
    class ItemRemoved(val viewItem: ViewItem) : ListViewState(), EphemeralState

    /** The action asked for needs a network connection. */
    class NetworkRequired : ListViewState(), EphemeralState

    /** The user has to confirm before the presenter goes on. */
    class ConfirmationRequired : ListViewState(), EphemeralState
}
