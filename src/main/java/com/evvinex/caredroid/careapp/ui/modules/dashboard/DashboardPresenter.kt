package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.evvinex.caredroid.amalia.AmaliaModuleUri
import com.talmetec.amalia.core.BasePresenter
import com.talmetec.amalia.ui.recyclerview.RecyclerViewState
import com.talmetec.amalia.ui.recyclerview.adapter.RecyclerItem
import kotlinx.coroutines.channels.consumeAsFlow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged

internal class DashboardPresenter {
    
    // Hands the parent's module URI down to a child presenter when both carry one.
    private fun inheritUri(parentPresenter: BasePresenter<*, *>): (BasePresenter<*, *>) -> Unit = { childPresenter ->
        if (parentPresenter is AmaliaModuleUri && childPresenter is AmaliaModuleUri) {
            childPresenter.uri = parentPresenter.uri
        }
    }
    
    private suspend fun observeChildPresenterViewStates() {
        // consumeAsFlow lets this channel be collected only once, and the channel is cancelled
        // when this collection ends.
        viewStateChannel.consumeAsFlow().collect {
            // Items are rebuilt and sent only when updateRepository reports true for this view
            // state.
            if (updateRepository(it)) {
                val items: List<RecyclerItem> = produceUpdatedRecyclerItems()
                latestRecyclerItemChannel.send(items)
            }
        }
    }
    
    private suspend fun observeTransformedRecyclerItems() {
        // Bursts of updates settle into one render: a list is pushed only after 300 ms with no
        // newer list, and a list equal to the last pushed one is dropped.
        latestRecyclerItemChannel.asFlow()
            .debounce(300L)
            .distinctUntilChanged()
            .collect { pushState(RecyclerViewState.ListLoaded(it)) }
    }
    
}
