/*
 * Only ASCII 0 to 9 pass, so a sign, a decimal point or a space makes the text fail.
 */
package com.evvinex.caredroid.careapp.ui.view.validators;


/**
 * Passes when the text holds digits only.
 */
public class NumericValidator extends RegExpValidator {

    public NumericValidator(String errorMessage) {
        super("[0-9]+", errorMessage);
    }
}
