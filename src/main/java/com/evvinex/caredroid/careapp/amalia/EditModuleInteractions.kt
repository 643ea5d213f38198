package com.evvinex.caredroid.careapp.amalia

import android.content.Context

import androidx.appcompat.app.AlertDialog

import com.evvinex.caredroid.careapp.ui.modules.common.EvviNexViewDelegateInteractions

/**
 * Contract implemented by view delegates of edit modules; the discard warning closes through
 * closeEditModule.
 */
interface EditModuleInteractions : EvviNexViewDelegateInteractions {

    /**
     * Closes the edit module.
     */
    fun closeEditModule(reason: String?)

    /**
     * Public access to the context.
     */
    fun getContext(): Context

    /**
     * Shows a dialog warning that the changes will be discarded; confirming it closes the edit module.
     */
    fun warnChangesDiscarded(): AlertDialog
}
