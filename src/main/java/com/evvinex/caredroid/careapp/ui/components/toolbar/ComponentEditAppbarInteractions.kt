package com.evvinex.caredroid.careapp.ui.components.toolbar

import android.view.View

/**
 * Edit bar controller, adding cancel, camera and save callbacks on top of the shared left button
 * and menu item callbacks.
 */
interface ComponentEditAppbarInteractions : BaseComponentContextualAppBarInteractions<ComponentEditAppBar> {

    /**
     * ************************************************************************************************************
     * CALLBACK FUNCTIONS
     */

    /**
     * The idea here is that in the activity or fragment an interactionCallback handler will be set
     * and implemented with the required methods.
     *
     * A call back to the controller with the correct button pressed is the interaction this view has
     */

    fun onComponentEditAppBarCancelClicked(): Unit
    fun onComponentEditAppBarCamClicked(): Unit
    fun onComponentEditAppBarSaveClicked(): Unit

    /**
     * Attaches the edit bar to the given container view; unlike setupComponentAppBar it takes no
     * content layout.
     */
    fun setupEditAppBar(containerView: View)
}
