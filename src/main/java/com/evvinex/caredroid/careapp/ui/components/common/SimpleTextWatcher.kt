package com.evvinex.caredroid.careapp.ui.components.common

import android.text.TextWatcher

/**
 * [TextWatcher] with empty implementation of [.beforeTextChanged]
 * and [.onTextChanged].
 */
abstract class SimpleTextWatcher : TextWatcher {

    /**
     * Both callbacks are no-ops, so subclasses only have to implement afterTextChanged.
     */
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

}
