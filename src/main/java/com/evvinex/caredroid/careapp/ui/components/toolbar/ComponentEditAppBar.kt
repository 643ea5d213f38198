/*
 * Edit variant of the contextual app bar. Its buttonCamera getter looks up the camera item's view
 * in menuCache on each read, and throws until menu setup has cached that view.
 */
package com.evvinex.caredroid.careapp.ui.components.toolbar

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageButton
import com.evvinex.caredroid.careapp.ui.components.R

class ComponentEditAppBar : BaseComponentContextualAppBar {
    val buttonCamera: ImageButton
        get() = findMenuButton(R.id.component_app_toolbar_menu_cam)
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
