package com.evvinex.caredroid.careapp.ui.components.toolbar

import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes

/**
 * ************************************************************************************************************
 * REQUIREMENTS and CONTRACT
 */
interface BaseComponentContextualAppBarInteractions<T : BaseComponentContextualAppBar> {
    /**
     * The bar that this controller drives; its type parameter matches the concrete bar, such as
     * ComponentEditAppBar.
     */
    var componentAppBar: T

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

    fun onComponentAppBarLeftButtonClicked()
    /**
     * itemId is the MenuItem id from the menu resource, not the id of the clicked view.
     */
    fun onComponentAppBarMenuItemClicked(@IdRes itemId: Int)
    /**
     * Called by the controller to attach the bar to a container view, with the layout resource for
     * its content.
     */
    fun setupComponentAppBar(containerViewToAnchorTo: View, @LayoutRes componentContentLayoutRes: Int)
}
