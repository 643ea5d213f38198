/*
 * Defines the base content and UI URIs and a preferences key, all built from fixed dotted
 * prefixes.
 */
package com.evvinex.caredroid;

import android.net.Uri;

import app.helpers.AppHelper;

public class CareDroidAuthorities {

    /** CareDroid BASE URIs */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://com.walmart.caredroid.content");
    public static final Uri BASE_UI_CONTENT_URI = Uri.parse("caredroid://com.walmart.caredroid");

    /**
     * Set during class initialization via createPrefsConst, which reads only a literal.
     */
    public static final String ACCOUNT_SYNC_MARKER_KEY = createPrefsConst("marker");

    public static String createPrefsConst(final String clazz) {
        return AppHelper.concatStrings("com.walmart.caredroid.", clazz);
    }

}
