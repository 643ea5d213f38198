/*
 * Scanner configuration serialised with Gson under the JSON names scannerType and
 * show_scan_information.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner;

import com.google.gson.annotations.SerializedName;

public final class ScannerParameters {
    // ==============================================================================================
    // MEMBERS
    // ==============================================================================================

    @SerializedName("scannerType")
    public ScannerType mScannerType;

    @SerializedName("show_scan_information")
    public boolean mShowScanInformation;

    // ==============================================================================================
    // CONSTRUCTOR
    // ==============================================================================================


    public ScannerParameters(ScannerType type) {
        // The scanner type is taken as given; the constructor does no null check.
        mScannerType = type;

        // Scan information display starts off. A Gson-deserialised instance takes its value from
        // JSON instead.
        mShowScanInformation = false;
    }
}
