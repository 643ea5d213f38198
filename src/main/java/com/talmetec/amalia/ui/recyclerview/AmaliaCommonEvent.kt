package com.talmetec.amalia.ui.recyclerview

import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.ui.recyclerview.diff.DiffItem

/**
 * Events the framework's view delegates push on their own.
 */
sealed class AmaliaCommonEvent : ViewEvent {

    /** Items shown on screen that had not been shown before. */
    class NewVisibleItemsDetected(val visibleItems: Set<DiffItem>) : AmaliaCommonEvent()
}
