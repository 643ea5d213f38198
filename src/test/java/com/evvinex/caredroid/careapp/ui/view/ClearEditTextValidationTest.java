/*
 * Builds ClearEditText fields whose only attribute is czValidationType, given by name as in a
 * layout with several types joined by |, and checks isValid together with the error it leaves on
 * the field. A type list with none makes empty text an error, a list of several types accepts text
 * matching any one of them, and card numbers must pass a checksum.
 */
package com.evvinex.caredroid.careapp.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.walmart.caredroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules that a form field declares in its layout (czValidationType), as ClearEditText applies them. */
@RunWith(RobolectricTestRunner.class)
public class ClearEditTextValidationTest {

    private ClearEditText field(String validationType) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each field gets a fresh activity, so no text or error carries over between tests.
        return new ClearEditText(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.czValidationType, validationType)
                .build());
    }

    @Test
    public void aRequiredEmailFieldRefusesEmptyAndMalformedText() {
        ClearEditText email = field("email_address|none");
        // isValid sets the field's error as well as returning false, so getError shows the message
        // of the last check.
        assertFalse(email.isValid());
        assertEquals(email.getResources().getString(R.string.error_field_must_not_be_empty), email.getError().toString());
        email.setText("ann at example");
        assertFalse(email.isValid());
        assertEquals(email.getResources().getString(R.string.error_email_address_not_valid), email.getError().toString());
        email.setText("ann@example.com");
        assertTrue(email.isValid());
    }

    @Test
    public void severalTypesPassWhenAnyOfThemDoesAndEmptyIsAllowedWithoutNone() {
        ClearEditText contact = field("email_address|phone");
        assertTrue(contact.isValid());
        contact.setText("ann@example.com");
        assertTrue(contact.isValid());
        contact.setText("+1 555 123 4567");
        assertTrue(contact.isValid());
        contact.setText("call me");
        assertFalse(contact.isValid());
    }

    @Test
    public void cardNumbersMustPassTheLuhnChecksum() {
        ClearEditText card = field("credit_card");
        // 4111 1111 1111 1111 passes Luhn: doubling every second digit from the right gives 8 plus
        // seven 2s, and with the eight undoubled 1s the sum is 30, a multiple of 10; ending in 2
        // gives 31, and 4111 gives 1+2+1+8 = 12, so both fail.
        card.setText("4111 1111 1111 1111");
        assertTrue(card.isValid());
        // A passing check leaves no error on the field.
        assertNull(card.getError());
        card.setText("4111 1111 1111 1112");
        assertFalse(card.isValid());
        card.setText("4111");
        assertFalse(card.isValid());
    }
}
