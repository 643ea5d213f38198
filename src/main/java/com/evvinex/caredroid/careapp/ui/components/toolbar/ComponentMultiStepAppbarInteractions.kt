package com.evvinex.caredroid.careapp.ui.components.toolbar

/**
 * Multi step bar controller, adding action and back callbacks to the shared base contract.
 */
interface ComponentMultiStepAppbarInteractions : BaseComponentContextualAppBarInteractions<ComponentMultiStepAppBar> {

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

    fun onComponentMultiStepAppBarActionClicked(): Unit
    fun onComponentMultiStepAppBarBackClicked(): Unit
}
