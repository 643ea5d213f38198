/*
 * Guesses whether the soft keyboard is up by comparing the window's visible bottom with the
 * display height on each global layout, and calls visibilityListener only when that guess flips.
 * The instance registers itself with the view lifecycle in init. Each resume removes and then
 * re-adds the layout listener, so a resume never registers it twice, and destroy removes it. The
 * add and remove methods let callers do the same by hand.
 */
package com.evvinex.caredroid.careapp.ui.utils

import android.graphics.Rect
import android.view.ViewTreeObserver
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.transition.getPx
import com.evvinex.caredroid.lifecycle.LifecycleEventCallbackObserver
import kotlin.properties.Delegates

class KeyboardVisibilityListener(activity: FragmentActivity,
                                 viewLifecycleOwner: LifecycleOwner,
                                 private val visibilityListener: (keyboardShown: Boolean) -> Unit) : LifecycleEventCallbackObserver {

    private val decorView = activity.window.decorView
    /**
     * A gap under this pixel value, such as system bars, counts as no keyboard. For example, a
     * 2000 px display with a visible bottom of 1200 gives 800, which means shown.
     */
    private val heighDiffThreadhold = getPx(128)

    private val visibleScreenRect = Rect()
    private var visibleScreenHeight = 0
    private var fullScreenHeight = 0
    private var suspectedKeyboardSize = 0

    /**
     * Starts at false and reports only changes, so layouts while the keyboard stays hidden never
     * call the listener.
     */
    private var keyboardShown by Delegates.observable(false) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            visibilityListener.invoke(newValue)
        }
    }

    private val onGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        decorView.getWindowVisibleDisplayFrame(visibleScreenRect)
        visibleScreenHeight = visibleScreenRect.bottom
        fullScreenHeight = decorView.context.resources.displayMetrics.heightPixels

        suspectedKeyboardSize = fullScreenHeight - visibleScreenHeight
        keyboardShown = suspectedKeyboardSize >= heighDiffThreadhold
    }

    init {
        viewLifecycleOwner.lifecycle.addObserver(this)
    }

    /** Starts watching the layout of the window for the keyboard. */
    fun addGlobalLayoutListener() {
        decorView.viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)
    }

    /** Stops watching the layout of the window. */
    fun removeGlobalLayoutListener() {
        decorView.viewTreeObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        decorView.viewTreeObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener)
    }

    override fun onResume(owner: LifecycleOwner) {
        decorView.viewTreeObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener)
        decorView.viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)
    }
}
