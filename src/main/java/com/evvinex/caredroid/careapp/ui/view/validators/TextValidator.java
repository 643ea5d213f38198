/*
 * Defines the contract every validator here follows: a check against the field and an error
 * message that subclasses may work out per field.
 */
package com.evvinex.caredroid.careapp.ui.view.validators;

import android.widget.EditText;

/**
 * One rule that the text of an EditText must follow. check sees non-empty text only: the field
 * itself handles empty text.
 */
public abstract class TextValidator {

    public String mErrorMessage;

    public TextValidator(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    /**
     * Returns true when the field's text follows this rule.
     */
    public abstract boolean check(EditText editText);

    /**
     * Takes the field so subclasses such as OrValidator can choose a message per field; the base
     * ignores it and returns its fixed message, which may be null.
     */
    public String getErrorMessage(EditText editText) {
        return mErrorMessage;
    }
}
