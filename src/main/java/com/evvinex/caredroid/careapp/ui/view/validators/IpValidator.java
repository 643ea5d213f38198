/*
 * Uses the platform IP_ADDRESS pattern, matched against the whole text rather than searched for
 * inside it.
 */
package com.evvinex.caredroid.careapp.ui.view.validators;

import android.util.Patterns;

/**
 * Passes when the text is an IPv4 address.
 */
public class IpValidator extends RegExpValidator {

    public IpValidator(String errorMessage) {
        super(Patterns.IP_ADDRESS, errorMessage);
    }
}
