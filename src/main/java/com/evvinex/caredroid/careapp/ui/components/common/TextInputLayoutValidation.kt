/*
 * Required-field check for a Material TextInputLayout.
 */
package com.evvinex.caredroid.careapp.ui.components.common

import android.text.TextUtils
import androidx.annotation.StringRes
import com.google.android.material.textfield.TextInputLayout
import com.walmart.caredroid.R

/**
 * Shows messageRes as the error when the layout's text is empty or only whitespace.
 *
 * @return TRUE if the field is not empty, otherwise FALSE
 */
fun TextInputLayout.ensureNotEmpty(@StringRes messageRes: Int = R.string.error_field_must_not_be_empty): Boolean {
    // A missing editText or missing text counts as empty, and "  " trims to "" so it fails too.
    val isEmpty = TextUtils.isEmpty(editText?.text?.toString()?.trim())
    // A non-empty field leaves isErrorEnabled and error as they were.
    if (isEmpty) {
        isErrorEnabled = true
        error = context.getString(messageRes)
    }
    return !isEmpty
}
