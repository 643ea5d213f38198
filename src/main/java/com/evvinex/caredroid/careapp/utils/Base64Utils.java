/*
 * Wraps the platform Base64 codec with NO_WRAP, so encoded output never contains line breaks.
 */
package com.evvinex.caredroid.careapp.utils;

import android.util.Base64;

/**
 * Base64 with the standard alphabet, on one line.
 */
public final class Base64Utils {

    private Base64Utils() {
    }

    public static String encodeBytes(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] decode(String encoded) {
        // Input that is not valid Base64 makes the platform decoder throw
        // IllegalArgumentException.
        return Base64.decode(encoded, Base64.NO_WRAP);
    }
}
