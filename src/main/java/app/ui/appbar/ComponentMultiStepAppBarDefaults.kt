/*
 * Default handling for a multi-step app bar: the left button means back, and only the action menu
 * item is routed, to its action handler; any other item id is ignored.
 */
package app.ui.appbar

import androidx.annotation.IdRes
import com.evvinex.caredroid.careapp.ui.components.R
import com.evvinex.caredroid.careapp.ui.components.toolbar.ComponentMultiStepAppbarInteractions

object ComponentMultiStepAppBarDefaults {
  fun ComponentMultiStepAppbarInteractions.onComponentAppBarLeftButtonClicked() {
    onComponentMultiStepAppBarBackClicked()
  }

  fun ComponentMultiStepAppbarInteractions.onComponentAppBarMenuItemClicked(@IdRes itemId: Int) {
    when (itemId) {
      R.id.component_app_toolbar_menu_action -> {
        onComponentMultiStepAppBarActionClicked()
      }
    }
  }
}
