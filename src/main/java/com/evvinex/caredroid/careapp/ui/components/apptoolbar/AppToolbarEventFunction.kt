package com.evvinex.caredroid.careapp.ui.components.apptoolbar

import com.talmetec.amalia.core.ViewEvent

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Wrapper - exposed method as Kotlin function
 */
internal class AppToolbarEventFunction(toolbar: AppToolbar) : FunctionReferenceImpl(
        1, toolbar, AppToolbar::class.java, "onSearchEventReceived", "onSearchEventReceived(Lcom/talmetec/amalia/core/ViewEvent;)V", 0
), (ViewEvent) -> Unit {
    /**
     * Binds the given toolbar so search events are delivered straight to onSearchEventReceived.
     */
    override fun invoke(p0: ViewEvent): Unit = (receiver as AppToolbar).onSearchEventReceived(p0)
}
