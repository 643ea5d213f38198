/*
 * Lets a field accept text that fits any of several rules, trying the validators in the order they
 * were added and stopping at the first that passes.
 */
package com.evvinex.caredroid.careapp.ui.view.validators;

import android.widget.EditText;

import java.util.ArrayList;

/**
 * Passes when any one of its validators passes. On a failure its message is the first
 * validator's that has one.
 */
public class OrValidator extends TextValidator {

    public final ArrayList<TextValidator> validators = new ArrayList<>();

    public OrValidator() {
        super(null);
    }

    public void addValidator(TextValidator validator) {
        validators.add(validator);
    }

    @Override
    public boolean check(EditText editText) {
        // With no validators added the loop never runs, so every text fails.
        for (TextValidator validator : validators) {
            if (validator.check(editText)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getErrorMessage(EditText editText) {
        // The constructor passes null, so an own message exists only when the public field is set,
        // and it then takes priority over the children's messages.
        if (mErrorMessage != null) {
            return mErrorMessage;
        }
        for (TextValidator validator : validators) {
            String message = validator.getErrorMessage(editText);
            if (message != null) {
                return message;
            }
        }
        return null;
    }
}
