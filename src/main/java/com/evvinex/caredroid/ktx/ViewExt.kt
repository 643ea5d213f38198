package com.evvinex.caredroid.ktx

import android.view.View
import com.google.android.material.snackbar.Snackbar

/**
 * Shows [msg] in a snackbar on this view.
 */
fun View.showSnackbar(msg: CharSequence, duration: Int = Snackbar.LENGTH_LONG): Snackbar =
    Snackbar.make(this, msg, duration).apply { show() }
