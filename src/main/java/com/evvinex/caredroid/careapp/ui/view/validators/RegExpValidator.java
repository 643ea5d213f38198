/*
 * Base for the validators that use a pattern: the regex is compiled once at construction and
 * reused on every check.
 */
package com.evvinex.caredroid.careapp.ui.view.validators;

import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Passes when the whole text matches the pattern.
 */
public class RegExpValidator extends TextValidator {

    public final Pattern mPattern;

    public RegExpValidator(String regex, String errorMessage) {
        this(Pattern.compile(regex), errorMessage);
    }

    public RegExpValidator(Pattern pattern, String errorMessage) {
        super(errorMessage);
        mPattern = pattern;
    }

    @Override
    public boolean check(EditText editText) {
        // matches() requires the whole text to fit, unlike find(), and the field's Editable goes
        // straight in as a CharSequence.
        return mPattern.matcher(editText.getText()).matches();
    }
}
