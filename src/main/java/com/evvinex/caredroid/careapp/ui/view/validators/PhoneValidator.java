/*
 * Uses the platform PHONE pattern against the whole text, so letters or extra words around the
 * number make it fail.
 */
package com.evvinex.caredroid.careapp.ui.view.validators;

import android.util.Patterns;

/**
 * Passes when the text is a phone number: digits, spaces, dashes, dots, brackets, an optional leading +.
 */
public class PhoneValidator extends RegExpValidator {

    public PhoneValidator(String errorMessage) {
        super(Patterns.PHONE, errorMessage);
    }
}
