/*
 * Binds an interactions object to the contextual app bar found in a root view and, when a menu
 * resource is given, builds the bar's menu views by hand. Each parsed item gets an inflated button
 * whose visibility and click handling follow the item, added to the bar's layout and cached by
 * item id. The callback is attached last, and nothing happens when the root view has no such bar.
 */
package app.ui.appbar

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.transition.applyVisibility
import androidx.transition.inflate
import com.evvinex.caredroid.careapp.ui.components.R
import com.evvinex.caredroid.careapp.ui.components.toolbar.BaseComponentContextualAppBar
import com.evvinex.caredroid.careapp.ui.components.toolbar.BaseComponentContextualAppBarInteractions

object ContextualAppBarDefaults {
  fun BaseComponentContextualAppBarInteractions<BaseComponentContextualAppBar>.setupComponentAppBar(rootView: View, menuRes: Int) {
    val appBar = rootView.findViewById(R.id.component_app_toolbar) as BaseComponentContextualAppBar? ?: return
    componentAppBar = appBar

    // A zero resource skips menu building, but the callback is still attached.
    if (menuRes != 0) {
      // Every menu entry but the last is shown as an icon button; the last one becomes a text button.
      val bar = componentAppBar
      bar.fakeMenu = bar.parseMenu(menuRes)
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
        itemView.applyVisibility(item.isVisible)
        itemView.setOnClickListener(bar.handleClickPropagation(item))
        bar.menuLayout.addView(itemView)
        // Keyed by item id, so a repeated id keeps only the last view in the cache while both stay
        // in the layout.
        bar.menuCache.put(item.itemId, itemView)
      }
    }

    componentAppBar.interactionCallback = this
  }
}
