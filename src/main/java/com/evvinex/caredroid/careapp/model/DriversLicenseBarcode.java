/*
 * Gson holder whose JSON keys come from IdCard's constants, so these names stay the same as
 * IdCard's. mCardData is written as a flat object of the decoded fields.
 */
package com.evvinex.caredroid.careapp.model;

import com.google.gson.annotations.SerializedName;

/**
 * The barcode data read from one scan of a beloved's driver's license: the scan session it came
 * from and the fields decoded from the barcode. Kept per beloved in BelovedsDriversLicenseBarcodes.
 */
public class DriversLicenseBarcode {

    @SerializedName(IdCard.CLIENT_SESSION_ID)
    public String mSessionId;

    @SerializedName(IdCard.CARD_DATA)
    public CardData mCardData;
}
