package com.evvinex.caredroid.careapp.ui.components.apptoolbar

import com.talmetec.amalia.core.ViewState

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Wrapper - exposed method as Kotlin function
 */
internal class AppToolbarStateFunction(toolbar: AppToolbar) : FunctionReferenceImpl(
        1, toolbar, AppToolbar::class.java, "onAppToolbarStateReceived", "onAppToolbarStateReceived(Lcom/talmetec/amalia/core/ViewState;)V", 0
), (ViewState) -> Unit {
    /**
     * Binds the given toolbar so presenter states are delivered straight to
     * onAppToolbarStateReceived.
     */
    override fun invoke(p0: ViewState): Unit = (receiver as AppToolbar).onAppToolbarStateReceived(p0)
}
