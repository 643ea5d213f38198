/*
 * Wraps the Material alert dialog builder so components build dialogs through one shared type.
 */
package com.evvinex.caredroid.careapp.ui.components

import android.content.Context

import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ComponentAlertDialogBuilder : MaterialAlertDialogBuilder {
    constructor(context: Context) : super(context)
}
