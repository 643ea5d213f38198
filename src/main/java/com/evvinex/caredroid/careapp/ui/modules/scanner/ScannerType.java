/*
 * Kinds of scanner that ScannerParameters can name.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner;

public enum ScannerType {
    MEDICATION_SCAN,
    CARD_SCAN,
    MEDICATION_UNWARP_PROTO_SCAN,
}
