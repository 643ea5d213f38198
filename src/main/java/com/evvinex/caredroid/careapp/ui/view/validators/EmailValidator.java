/*
 * Uses the platform EMAIL_ADDRESS pattern against the whole text, so leading or trailing spaces
 * fail.
 */
package com.evvinex.caredroid.careapp.ui.view.validators;

import android.util.Patterns;

/**
 * Passes when the text is an e-mail address.
 */
public class EmailValidator extends RegExpValidator {

    public EmailValidator(String errorMessage) {
        super(Patterns.EMAIL_ADDRESS, errorMessage);
    }
}
