/*
 * Adds an extension on views built on the androidx doOnLayout; the action runs once, with the view
 * as receiver.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details.globalreminder

import android.view.View
import androidx.core.view.doOnLayout

/**
 * Runs [action] once this view has been measured and laid out; at once when it already is.
 */
inline fun <T : View> T.afterMeasure(crossinline action: T.() -> Unit) {
    doOnLayout { action() }
}
