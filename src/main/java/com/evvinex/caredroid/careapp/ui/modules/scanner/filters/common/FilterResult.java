/*
 * Result holder whose constructor accepts frame bytes but keeps none of them.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.filters.common;

public class FilterResult {

    public FilterResult(byte[] data) {
    }

}
