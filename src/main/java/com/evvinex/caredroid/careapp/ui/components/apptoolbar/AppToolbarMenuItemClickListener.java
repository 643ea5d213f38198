package com.evvinex.caredroid.careapp.ui.components.apptoolbar;

/**
 * Told when an item of the menu applied to an AppToolbar (AppToolbar.applyMenu) is clicked.
 */
public interface AppToolbarMenuItemClickListener {

    /**
     * @param view the toolbar icon of the item
     * @param menuItemId the id of the menu item
     */
    void onMenuItemClicked(AppToolbarIconView view, int menuItemId);
}
