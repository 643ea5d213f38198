package com.evvinex.caredroid.careapp.ui.components.toolbar

import android.view.MenuItem
import android.view.View

/**
 * Forwards a menu button click to the bar's interactionCallback, passing the id of the menu item
 * bound when the listener was built.
 */
class MenuItemClickListener(
        private val bar: BaseComponentContextualAppBar,
        private val menuItem: MenuItem) : View.OnClickListener {
    /**
     * Called when a view has been clicked.
     *
     * @param view The view that was clicked.
     */
    override fun onClick(view: View?) {
        // Dropped silently if no interactionCallback is set at click time.
        bar.interactionCallback?.onComponentAppBarMenuItemClicked(menuItem.itemId)
    }
}
