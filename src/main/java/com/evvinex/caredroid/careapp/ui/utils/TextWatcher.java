/*
 * Enables the dialog's positive button only while the typed text, lowercased, equals confirmStr.
 * The typed text is lowercased but confirmStr is not, so confirmStr must already be lowercase to
 * ever match.
 */
package com.evvinex.caredroid.careapp.ui.utils;

import android.text.Editable;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

public final class TextWatcher extends SimpleTextWatcher {

    public final String confirmStr;

    public final AlertDialog uncareDialog;

    public TextWatcher(String confirmStr, AlertDialog uncareDialog) {
        this.confirmStr = confirmStr;
        this.uncareDialog = uncareDialog;
    }

    @Override
    public void afterTextChanged(Editable editText) {
        if (editText != null) {
            final String text = editText.toString();
            if (text != null) {
                // A mismatch disables the button again, so it follows the text both ways.
                final boolean isEqual = TextUtils.equals(text.toLowerCase(), confirmStr);
                uncareDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(isEqual);
            }
        }
    }

}
