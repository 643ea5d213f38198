package com.evvinex.caredroid.careapp.amalia

import android.content.Context

import androidx.appcompat.app.AlertDialog
import androidx.transition.closeEditModule as closeEditModuleAndToast
import androidx.transition.renderViewState as renderSimpleModuleViewState
import androidx.transition.warnChangesDiscarded as showChangesDiscardedWarning

import com.evvinex.caredroid.amalia.viewstate.SimpleModuleViewState

import com.evvinex.caredroid.careapp.ui.modules.common.EvviNexViewDelegateInteractions

/**
 * Contract implemented by view delegates of edit modules; the discard warning closes through
 * closeEditModule.
 */
interface EditModuleInteractions : EvviNexViewDelegateInteractions {

    /**
     * Closes the edit module.
     */
    fun closeEditModule(reason: String?) = closeEditModuleAndToast(reason)

    /**
     * Public access to the context.
     */
    val context: Context

    /**
     * Shows a dialog warning that the changes will be discarded; confirming it closes the edit module.
     */
    fun warnChangesDiscarded(): AlertDialog = showChangesDiscardedWarning(this)

    /**
     * Renders the states every module screen shares: closing the module, navigating, warning of
     * data loss.
     */
    fun renderViewState(state: SimpleModuleViewState) = renderSimpleModuleViewState(state)
}
