/*
 * Routes an EditText's TextWatcher callbacks to three lambdas, each invoked with that EditText as
 * receiver. The after-change lambda defaults to an empty one; the other two default to
 * NoOpTextChangedAction instances.
 */
package com.evvinex.caredroid.ktx

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import unnamed.NoOpTextChangedAction

class ViewTextWatcher(private val editText: EditText,
                      private val afterTextChanged: EditText.(Editable) -> Unit = {},
                      private val beforeTextChanged: EditText.(CharSequence, Int, Int, Int) -> Unit = NoOpTextChangedAction.PRIMARY_INSTANCE,
                      private val onTextChanged: EditText.(CharSequence, Int, Int, Int) -> Unit = NoOpTextChangedAction.SECONDARY_INSTANCE)
    : TextWatcher {
    override fun afterTextChanged(s: Editable) {
        afterTextChanged.invoke(editText, s)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        beforeTextChanged.invoke(editText, s, start, count, after)
    }

    // Arguments pass through in TextWatcher's order, so before comes ahead of count here.
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        onTextChanged.invoke(editText, s, start, before, count)
    }
}
