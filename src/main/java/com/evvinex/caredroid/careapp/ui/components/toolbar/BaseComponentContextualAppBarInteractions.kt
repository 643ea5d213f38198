package com.evvinex.caredroid.careapp.ui.components.toolbar

import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.transition.applyVisibility
import androidx.transition.inflate
import com.evvinex.caredroid.careapp.ui.components.R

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
    fun setupComponentAppBar(containerViewToAnchorTo: View, @LayoutRes componentContentLayoutRes: Int) {
        // Returns without touching the interactions when the layout lacks the toolbar, so
        // componentAppBar and the callback stay unset.
        @Suppress("UNCHECKED_CAST")
        val appBar = containerViewToAnchorTo.findViewById<View>(R.id.component_app_toolbar) as T? ?: return
        componentAppBar = appBar

        // A menu of 0 means no menu; the bar is still wired to this callback below.
        if (componentContentLayoutRes != 0) {
            // Every menu entry but the last is shown as an icon button; the last one becomes a text button.
            val bar = componentAppBar
            bar.fakeMenu = bar.parseMenu(componentContentLayoutRes)
            val size = bar.fakeMenu.size()
            val fakeMenu = bar.fakeMenu
            for (index in 0 until fakeMenu.size()) {
                val item = fakeMenu.getItem(index)
                val itemView: View
                if (index == size - 1) {
                    itemView = bar.themedContext.inflate(R.layout.component_app_toolbar_menu_text_button, null)
                    val button = itemView as AppCompatButton
                    button.text = item.title
                    bar.textButton = button
                } else {
                    itemView = bar.themedContext.inflate(R.layout.component_app_toolbar_menu_image_button, null)
                    (itemView as AppCompatImageButton).setImageDrawable(item.icon)
                }
                // Views are built for hidden items too, so menuCache holds every item id.
                itemView.applyVisibility(item.isVisible)
                itemView.setOnClickListener(bar.handleClickPropagation(item))
                bar.menuLayout.addView(itemView)
                bar.menuCache.put(item.itemId, itemView)
            }
        }

        // Set last so clicks cannot reach the callback before the menu views are all in place.
        componentAppBar.interactionCallback = this
    }
}
