package com.evvinex.caredroid.careapp.ui.modules.scanner.exception;

import java.io.FileNotFoundException;

/**
 * Thrown when a scan session cannot be found; carries the id of the missing session.
 */
public class ScanSessionFileNotFoundException extends FileNotFoundException {

    /**
     * Fixed so serialized forms of this exception stay compatible across builds.
     */
    public static final long serialVersionUID = 1278544025963714513L;

    //
    // DATA MEMBERS
    //

    public final String mScanSessionId;

    //
    // CONSTRUCTOR
    //

    public ScanSessionFileNotFoundException(final String message,final String scanSessionId) {
        super(message);
        // Kept so callers can tell which session was missing; the value is stored as given, null
        // included.
        mScanSessionId = scanSessionId;
    }

}
