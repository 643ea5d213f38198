/*
 * A digit or any punctuation anywhere fails, because the whole text must match.
 */
package com.evvinex.caredroid.careapp.ui.view.validators;


/**
 * Passes when the text holds standard letters and spaces only.
 */
public class AlphaValidator extends RegExpValidator {

    public AlphaValidator(String errorMessage) {
        super("[A-Za-z ]+", errorMessage);
    }
}
