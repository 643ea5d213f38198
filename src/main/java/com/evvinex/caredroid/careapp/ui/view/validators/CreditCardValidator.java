/*
 * Strips separators from the field's text, checks how many digits remain, then runs the Luhn sum
 * over them.
 */
package com.evvinex.caredroid.careapp.ui.view.validators;

import android.widget.EditText;

/**
 * Passes when the text is a card number: 13 to 19 digits (spaces and dashes between them are
 * allowed) whose Luhn checksum is right.
 */
public class CreditCardValidator extends TextValidator {

    public CreditCardValidator(String errorMessage) {
        super(errorMessage);
    }

    @Override
    public boolean check(EditText editText) {
        return isValidNumber(editText.getText().toString());
    }

    public static boolean isValidNumber(String text) {
        // Only spaces and dashes are removed, so any other character left over makes the length
        // match below fail.
        String digits = text.replaceAll("[ -]", "");
        if (!digits.matches("[0-9]{13,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        // Luhn: from the right, every second digit is doubled, and 9 taken off when over 9.
        for (int i = digits.length() - 1; i >= 0; i--) {
            int digit = digits.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        // Example: for 4111 1111 1111 1111, the doubled 4 gives 8, the seven doubled 1s give 14
        // and the eight undoubled 1s give 8, so the sum is 30 and it passes.
        return sum % 10 == 0;
    }
}
