/*
 * Adapts AppToolbar.onSearchEventReceived into a (ViewEvent) -> Unit, so the search view delegate
 * can push events back to the toolbar.
 */
package com.evvinex.caredroid.careapp.ui.components.apptoolbar

import com.talmetec.amalia.core.ViewEvent

import kotlin.jvm.internal.Lambda

/**
 * Wrapper - exposed method as Kotlin function
 */
internal class AppToolbarEventFunction(private val toolbar: AppToolbar) : Lambda<Unit>(1), (ViewEvent) -> Unit {
    override fun invoke(event: ViewEvent): Unit = toolbar.onSearchEventReceived(event)
}
