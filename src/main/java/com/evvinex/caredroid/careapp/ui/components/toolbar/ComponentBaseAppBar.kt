package com.evvinex.caredroid.careapp.ui.components.toolbar

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.IdRes
import androidx.annotation.MenuRes
import androidx.annotation.StringRes
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.PopupMenu
import androidx.transition.convertAttrResToThemeRes
import com.evvinex.caredroid.careapp.ui.components.R

abstract class ComponentBaseAppBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    /**
     * Initialized before the init block because inflation below uses it; themeAttr() is called
     * from the constructor, so overrides must not read subclass state.
     */
    val themedContext = themedContext()

    val toolbarStandardContent: ViewGroup
    val leftToolbarBtn: ImageButton
    val leftToolbarBtnRoot: FrameLayout
    val titleView: TextView
    val subTitleView: TextView
    val menuLayout: LinearLayout
    val toolbarSearchAnchor: ViewGroup

    /**
     * Must be assigned before it is read; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fakeMenu: Menu
    /**
     * Keyed by menu item id; sized for the two-item limit enforced in parseMenu.
     */
    val menuCache = SparseArray<View>(2)

    /**
     * Default initialization to bind all the views
     */
    init {
        // Inflated with the themed context so the child views pick up the bar's style attributes.
        inflate(themedContext, R.layout.component_app_toolbar_content, this)
        /**
         * Bind the content that will not change for the toolbar
         */
        toolbarStandardContent = findViewById(R.id.app_toolbar_layout_standard_content)
        leftToolbarBtn = findViewById(R.id.app_toolbar_layout_left_btn)
        leftToolbarBtnRoot = findViewById(R.id.app_toolbar_layout_left_btn_root)
        titleView = findViewById(R.id.app_toolbar_layout_title)
        subTitleView = findViewById(R.id.app_toolbar_layout_subtitle)
        menuLayout = findViewById(R.id.app_toolbar_layout_menu_layout)
        toolbarSearchAnchor = findViewById(R.id.app_toolbar_layout_search_anchor)
    }

    /**
     * ************************************************************************************************************
     * USEFUL HELPERS
     */

    /**
     * Looks up a menu button view in the menu cache.
     *
     * @param itemId of the menu
     *
     * @return The view of the button
     * @throws IllegalStateException if the id is not in the menu cache
     */
    fun <T : View> findMenuButton(@IdRes itemId: Int): T =
            menuCache[itemId]?.let { it as T } ?: throw IllegalStateException("Unknown menu id, did you pass the right menuRes?")

    /**
     * Inflates the menu res into a detached fake menu and checks it holds at most 2 items.
     *
     * @param menuRes the res resource
     *
     * @return A simple 'Menu' representation
     */
    fun parseMenu(@MenuRes menuRes: Int): Menu {
        // The PopupMenu exists only to get a MenuInflater and a Menu; it is never shown, and its
        // anchor is never attached.
        val fakeAnchor = PopupMenu(context, FrameLayout(context))
        fakeAnchor.menuInflater.inflate(menuRes, fakeAnchor.menu)

        /**
         * Amount of allowed buttons
         */
        with(fakeAnchor.menu) {
            // Three or more items throw; zero, one or two are accepted.
            if (size() > 2) throw IllegalStateException("Max 2 toolbar menu items allowed.")
            return fakeAnchor.menu
        }
    }

    /**
     * ************************************************************************************************************
     * STATE Handling
     */

    /**
     * Since the title is standard for all toolbar types here is the method to set the title.
     *
     * @param titleText title of the toolbar.
     */
    fun setToolbarTitle(@StringRes titleText: Int) {
        titleView.setText(titleText)
    }

    /**
     * ************************************************************************************************************
     * HELPERS
     */

    fun setToolbarTitle(title: String) {
        titleView.text = title
    }

    fun themedContext(): Context {
        // Resolves the theme attribute to a style, e.g. componentViewAppBarStyle for view bars,
        // and wraps the base context with it.
        val themeResId = context.convertAttrResToThemeRes(themeAttr())
        return ContextThemeWrapper(context, themeResId)
    }

    @AttrRes abstract fun themeAttr(): Int
}
