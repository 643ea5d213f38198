package com.evvinex.caredroid.careapp.ui.modules.erroralert

import android.view.View
import android.widget.ImageView

import androidx.transition.activity

import com.evvinex.caredroid.careapp.ui.components.buttons.PillButton

/**
 * View specific click listener.
 *
 * @param kind The kind of click.
 * @param view The view clicked.
 * @param delegate The view delegate.
 */
class ErrorAlertClickListener(private val kind: Int,
                              private val view: View,
                              private val delegate: ErrorAlertViewDelegate): View.OnClickListener {
    /*
     * [View.OnClickListener] interface
     */

    override fun onClick(v: View) {
        // kind must match the values set in ErrorAlertViewDelegate. Any other value is ignored.
        when (kind) {
            // The cast requires the dismiss listener to be attached to an ImageView, and the next
            // cast requires a PillButton. The wrong view type throws ClassCastException.
            0 -> delegate.pushEvent(ErrorAlertViewEvent.DismissAsked(
                (this.view as ImageView).activity(), delegate.moduleData))
            1 -> delegate.pushEvent(ErrorAlertViewEvent.CtaAsked(
                (this.view as PillButton).activity()))

        }
    }
}
