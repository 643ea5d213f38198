package com.talmetec.amalia.ui.recyclerview

import com.talmetec.amalia.core.ViewEvent

/**
 * Wraps an event pushed by a row's view holder while it passes
 * [RecyclerViewDelegate.onInterceptEventChain].
 */
class RecyclerViewHolderInteractionEvent(val originalEvent: ViewEvent) : ViewEvent
