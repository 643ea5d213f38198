package com.evvinex.caredroid.careapp.ui.components.toolbar

import android.view.View
import androidx.annotation.IdRes
import com.evvinex.caredroid.careapp.ui.components.R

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
    // Empty default, so screens without a camera entry need not override it.
    fun onComponentEditAppBarCamClicked(): Unit {}
    fun onComponentEditAppBarSaveClicked(): Unit

    override fun onComponentAppBarLeftButtonClicked() {
        onComponentEditAppBarCancelClicked()
    }

    override fun onComponentAppBarMenuItemClicked(@IdRes itemId: Int) {
        when (itemId) {
            // Ids other than save and camera are ignored.
            R.id.component_app_toolbar_menu_save -> onComponentEditAppBarSaveClicked()
            R.id.component_app_toolbar_menu_cam -> onComponentEditAppBarCamClicked()
        }
    }

    /**
     * Attaches the edit bar to the given container view; unlike setupComponentAppBar it takes no
     * content layout.
     */
    fun setupEditAppBar(containerView: View) {
        // Always uses the edit menu, so save and camera are the only item ids handled.
        setupComponentAppBar(containerView, R.menu.component_app_toolbar_edit_menu)
    }
}
