/*
 * Classes every touch the window dispatches as inside or outside victimView's visible rectangle,
 * calls the matching listener, and then passes the event on to the callback it wraps. The window's
 * current callback is captured when the object is built. startListenChanges installs this wrapper,
 * and restoreCallBack puts the captured callback back.
 */
package com.evvinex.caredroid.careapp.ui.utils

import android.annotation.SuppressLint
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.Window
import androidx.appcompat.view.WindowCallbackWrapper
import androidx.transition.activity

@SuppressLint("RestrictedApi")
class ViewGlobalListener(private val victimView: View,
                         private val touchOutsideListener: ((view: View) -> Unit) = {},
                         private val touchInsideListener:  ((view: View) -> Unit) = {})
    : WindowCallbackWrapper(victimView.activity().window.callback) {

    companion object {
        @JvmField val TAG = ViewGlobalListener::class.java.simpleName
    }

    private var victimViewRect = Rect()
    var window = victimView.activity().window
    var previousWindowCallback: Window.Callback = window.callback

    /** Puts this wrapper in place of the window's callback, so touches start being classed. */
    fun startListenChanges() {
        window.callback = this
    }

    /** Gives the window back the callback it had when this listener was made. */
    fun restoreCallBack() {
        window.callback = previousWindowCallback
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // The rectangle is measured again on every touch, so the check follows moves and resizes
        // of the view.
        victimView.getGlobalVisibleRect(victimViewRect)

        if (!victimViewRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
            touchOutsideListener.invoke(victimView)
        } else {
            touchInsideListener.invoke(victimView)
        }

        // The listeners run before the event goes on, and the wrapped callback's result is
        // returned unchanged.
        return super.dispatchTouchEvent(event)
    }
}
