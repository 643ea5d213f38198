/*
 * Uses the platform DOMAIN_NAME pattern against the whole text, so spaces around the name make it
 * fail.
 */
package com.evvinex.caredroid.careapp.ui.view.validators;

import android.util.Patterns;

/**
 * Passes when the text is a domain name or an IP address.
 */
public class DomainValidator extends RegExpValidator {

    public DomainValidator(String errorMessage) {
        super(Patterns.DOMAIN_NAME, errorMessage);
    }
}
