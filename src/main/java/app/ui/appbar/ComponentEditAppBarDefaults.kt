/*
 * Gives default behaviour for the edit app bar: setup passes the edit menu resource to
 * setupComponentAppBar, the left button cancels, and menu clicks route by item id to save or
 * camera handlers, with other ids ignored. The camera default does nothing.
 */
package app.ui.appbar

import android.view.View
import androidx.annotation.IdRes
import com.evvinex.caredroid.careapp.ui.components.R
import com.evvinex.caredroid.careapp.ui.components.toolbar.ComponentEditAppbarInteractions

object ComponentEditAppBarDefaults {
  fun ComponentEditAppbarInteractions.setupEditAppBar(rootView: View) {
    setupComponentAppBar(rootView, R.menu.component_app_toolbar_edit_menu)
  }

  fun ComponentEditAppbarInteractions.onComponentAppBarLeftButtonClicked() {
    onComponentEditAppBarCancelClicked()
  }

  fun ComponentEditAppbarInteractions.onComponentAppBarMenuItemClicked(@IdRes itemId: Int) {
    when (itemId) {
      R.id.component_app_toolbar_menu_save -> {
        onComponentEditAppBarSaveClicked()
      }
      R.id.component_app_toolbar_menu_cam -> {
        onComponentEditAppBarCamClicked()
      }
    }
  }

  fun ComponentEditAppbarInteractions.onComponentEditAppBarCamClicked() {}
}
