/*
 * Uses the platform WEB_URL pattern against the whole text, so extra words around the address
 * fail.
 */
package com.evvinex.caredroid.careapp.ui.view.validators;

import android.util.Patterns;

/**
 * Passes when the text is a web address.
 */
public class WebUrlValidator extends RegExpValidator {

    public WebUrlValidator(String errorMessage) {
        super(Patterns.WEB_URL, errorMessage);
    }
}
