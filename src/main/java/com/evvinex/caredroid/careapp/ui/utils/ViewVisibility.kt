/*
 * hide uses GONE rather than INVISIBLE, so the view also frees its layout space.
 */
package com.evvinex.caredroid.careapp.ui.utils

import android.view.View

/**
 * Makes the view GONE.
 */
fun View.hide() {
    visibility = View.GONE
}

/**
 * Makes the view VISIBLE.
 */
fun View.show() {
    visibility = View.VISIBLE
}
