/*
 * Each TextWatcher callback is a no-op, so a subclass attached with addTextChangedListener can
 * react in afterTextChanged alone while the other two events go unhandled.
 */
package com.evvinex.caredroid.careapp.ui.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Implements the {@link TextWatcher} interface with empty methods, so a watcher overrides only
 * the callbacks it needs.
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Do nothing
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Do nothing
    }
}
