/*
 * Accented or non-Latin letters and any punctuation fail, and the + requires at least one
 * character.
 */
package com.evvinex.caredroid.careapp.ui.view.validators;


/**
 * Passes when the text holds standard letters, digits and spaces only.
 */
public class AlphaNumericValidator extends RegExpValidator {

    public AlphaNumericValidator(String errorMessage) {
        super("[A-Za-z0-9 ]+", errorMessage);
    }
}
