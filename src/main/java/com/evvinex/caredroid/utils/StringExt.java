/*
 * Static string helpers. Most of them treat null and "" alike through TextUtils.isEmpty, while
 * others pass null straight back. The varargs checks stop at the first string that decides the
 * answer.
 */
package com.evvinex.caredroid.utils;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;

/**
 * String helpers. A string is present when it is neither null nor empty.
 */
public final class StringExt {

    private StringExt() {
    }

    /**
     * @return the first present string, or null when none is.
     */
    public static String firstPresentItem(String... strings) {
        for (String string : strings) {
            if (!TextUtils.isEmpty(string)) {
                return string;
            }
        }
        return null;
    }

    /**
     * With no arguments nothing is present, so it returns false.
     */
    public static boolean isAnyPresent(CharSequence... strings) {
        for (CharSequence string : strings) {
            if (!TextUtils.isEmpty(string)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With no arguments it returns true, since no string is missing; a single null or "" makes it
     * false.
     */
    public static boolean isAllPresent(CharSequence... strings) {
        for (CharSequence string : strings) {
            if (TextUtils.isEmpty(string)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the string without leading and trailing white space, or null for null.
     */
    public static String trim(String string) {
        return string == null ? null : string.trim();
    }

    /**
     * Drops the zeros ending the decimal part of a number, and the decimal separator when nothing
     * is left after it: "1.50" gives "1.5", "2.00" gives "2".
     */
    public static String trimZeros(String number) {
        if (number == null) {
            return null;
        }
        // Whichever of '.' and ',' comes later counts as the decimal separator, so both styles are
        // read.
        final int separator = Math.max(number.lastIndexOf('.'), number.lastIndexOf(','));
        if (separator < 0) {
            return number;
        }
        int end = number.length();
        // Stops at the separator, so zeros in the whole part stay: "12.340" becomes "12.34". A
        // string with no separator, such as "10", has already been returned unchanged.
        while (end > separator + 1 && number.charAt(end - 1) == '0') {
            end--;
        }
        // When only the separator is left, as in "3.0" (end falls to 2 with the separator at 1),
        // it is dropped as well, giving "3".
        if (end == separator + 1) {
            end = separator;
        }
        return number.substring(0, end);
    }

    /**
     * @return the items joined with the separator between them.
     */
    public static String join(Iterator<?> items, String separator) {
        final StringBuilder builder = new StringBuilder();
        while (items.hasNext()) {
            builder.append(items.next());
            // The separator goes only between items: an empty iterator gives "", and one item
            // gives that item alone. A null item is appended as "null".
            if (items.hasNext()) {
                builder.append(separator);
            }
        }
        return builder.toString();
    }

    /**
     * @return the MD5 digest of the UTF-8 bytes of the text, as lower case hexadecimal.
     */
    public static String generateMD5(String text) {
        try {
            // The text must not be null.
            final byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            final StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xFF turns a negative byte into 0 to 255, so each byte gives
                // exactly two hex digits, 32 characters in all.
                builder.append(String.format("%02x", b & 0xFF));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this is not expected; it is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
