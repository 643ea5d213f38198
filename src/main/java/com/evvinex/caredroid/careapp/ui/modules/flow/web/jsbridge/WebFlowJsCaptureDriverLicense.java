/*
 * Bridge return for a driver-license capture that pairs the callback id with a barcode status
 * string and the decoded card data. Gson writes the card data as a nested object under
 * decodedData, beside callback_id and barcodeStatus.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge;

import com.evvinex.caredroid.careapp.model.CardData;
import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;
import com.google.gson.annotations.SerializedName;

public class WebFlowJsCaptureDriverLicense extends AndroidJavaScriptBridge.Return {

    @SerializedName("callback_id")
    public String mCallbackId;

    @SerializedName("barcodeStatus")
    public String mBarcodeStatus;

    @SerializedName("decodedData")
    public CardData mDecodedData;

    public WebFlowJsCaptureDriverLicense(String callbackId, String barcodeStatus,
                                         CardData decodedData) {
        mCallbackId = callbackId;
        mBarcodeStatus = barcodeStatus;

        mDecodedData = decodedData;
    }
}
