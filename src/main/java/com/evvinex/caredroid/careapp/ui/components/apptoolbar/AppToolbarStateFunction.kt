/*
 * Adapts AppToolbar.onAppToolbarStateReceived into a (ViewState) -> Unit, so the bound toolbar
 * presenter can deliver its states.
 */
package com.evvinex.caredroid.careapp.ui.components.apptoolbar

import com.talmetec.amalia.core.ViewState

import kotlin.jvm.internal.Lambda

/**
 * Wrapper - exposed method as Kotlin function
 */
internal class AppToolbarStateFunction(private val toolbar: AppToolbar) : Lambda<Unit>(1), (ViewState) -> Unit {
    override fun invoke(state: ViewState): Unit = toolbar.onAppToolbarStateReceived(state)
}
