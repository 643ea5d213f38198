/*
 * Base for contextual app bars that sit in a layout under the id component_app_toolbar. Each bar
 * reads a title and a left-button icon from XML attributes and forwards left-button clicks to
 * interactionCallback. While attached to a window, the bar replaces the activity's status bar
 * color and clears its UI flags; on detach it restores the values captured at construction. The
 * constructor's attribute pass must come before onFinishInflate, which uses the stored icon to
 * decide whether the left button shows. textButton stays null until an interaction handler builds
 * the menu.
 */
package com.evvinex.caredroid.careapp.ui.components.toolbar

import android.content.Context
import android.util.AttributeSet
import android.view.MenuItem
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatButton
import androidx.transition.activity
import androidx.transition.applyVisibility
import androidx.transition.convertAttrResToColorRes
import androidx.transition.hide
import androidx.transition.show
import com.evvinex.caredroid.careapp.ui.components.R

// The style attribute is fixed to componentContextualAppBarStyle, defStyleAttr is ignored.
abstract class BaseComponentContextualAppBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        ComponentBaseAppBar(context, attrs, R.attr.componentContextualAppBarStyle) {

    /**
     * This connect the to the origin of a state from the parent controller
     */
    var interactionCallback: BaseComponentContextualAppBarInteractions<*>? = null

    @DrawableRes var leftToolbarBtnIconRes: Int = 0
    var textButton: AppCompatButton? = null

    /**
     * Captured once at construction, so detach restores the status bar as it was when this view
     * was created, not when it was attached.
     */
    private val defaultStatusBarColor = this.activity().window.statusBarColor
    private val defaultStatusBarFlags = this.activity().window.decorView.systemUiVisibility
    private val componentRequiredStatusBarColor = themedContext.convertAttrResToColorRes(R.attr.componentAppBarStatusBarColor)

    init {
        // Runs after the superclass init has inflated and bound titleView, which setToolbarTitle
        // needs.
        init(attrs)
    }

    fun init(attrs: AttributeSet?) {
        // setupComponentAppBar finds the bar by this id, so a bar without it could never be wired
        // to a callback.
        if (id != R.id.component_app_toolbar) {
            throw IllegalStateException("Toolbar id is not set to the default 'R.id.component_app_toolbar'\nThis is required for base functionality.")
        }

        var leftTitle = ""

        if(attrs != null) {
            val styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.ComponentEditAppBar)
            // A resource id of 0 means the attribute is absent; the title then falls back to an
            // empty string rather than calling getString(0).
            leftTitle = styledAttrs.getResourceId(R.styleable.ComponentEditAppBar_toolbarTitle, 0).takeIf { it != 0 }?.let { context.getString(it) } ?: ""
            leftToolbarBtnIconRes = styledAttrs.getResourceId(R.styleable.ComponentEditAppBar_leftButtonIcon, 0)
            styledAttrs.recycle()
        }

        setToolbarTitle(leftTitle)
    }

    /**
     * ************************************************************************************************************
     * LifeCycle
     */

    /**
     * This event will set the status bar color and flags.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        with(this.activity().window) {
            statusBarColor = componentRequiredStatusBarColor

            with(decorView) {
                // Zero clears every system UI flag, for example a light status bar flag set by the
                // activity.
                systemUiVisibility = 0
            }
        }
    }

    /**
     * This will restore the previous status bar color and flags
     */
    override fun onDetachedFromWindow() {
        with(this.activity().window) {
            statusBarColor = defaultStatusBarColor

            with(decorView) {
                systemUiVisibility = defaultStatusBarFlags
            }
        }

        super.onDetachedFromWindow()
    }

    /**
     * Listener set on the toolbar.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        // An icon of 0, the default when the attribute is missing, hides the left button.
        if (leftToolbarBtnIconRes != 0) {
            leftToolbarBtn.setImageResource(leftToolbarBtnIconRes)
            leftToolbarBtnRoot.setOnClickListener {
                // The callback is read at click time, so clicks that come before
                // setupComponentAppBar assigns it are dropped.
                interactionCallback?.onComponentAppBarLeftButtonClicked()
            }
            leftToolbarBtnRoot.show()

        } else {
            leftToolbarBtnRoot.hide()
        }
    }

    /**
     * ************************************************************************************************************
     * STATE Handling
     */

    /** The click listener of a menu item's view: forwards the item's id to the interaction callback. */
    fun handleClickPropagation(item: MenuItem): View.OnClickListener =
        View.OnClickListener { interactionCallback?.onComponentAppBarMenuItemClicked(item.itemId) }

    fun setLeftButtonVisibility(isVisible: Boolean) {
        leftToolbarBtnRoot.applyVisibility(isVisible)
    }

    fun setTextButtonText(@StringRes resId: Int) {
        // Does nothing while textButton is null, which holds until a menu with at least one item
        // has been set up.
        textButton?.setText(resId)
    }

    fun setTextButtonVisibility(isVisible: Boolean) {
        textButton?.let { it.applyVisibility(isVisible) }
    }

    /**
     * ************************************************************************************************************
     * HELPERS
     */

    @AttrRes override fun themeAttr() = R.attr.componentContextualAppBarStyle
}
