/*
 * Bridge return sent when card-image capture finishes: Gson writes the card id under id, the
 * callback id under callback_id and any error text under error, so the web side can match the
 * reply to its request.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge;

import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;
import com.google.gson.annotations.SerializedName;

public class WebFlowJsCaptureCardImagesCompleted extends AndroidJavaScriptBridge.Return {

    @SerializedName("id")
    public String mInsuranceCardId;

    @SerializedName("callback_id")
    public String mCallbackId;

    @SerializedName("error")
    public String mError;

    public WebFlowJsCaptureCardImagesCompleted(String insuranceCardId, String callbackId, String error) {
        mInsuranceCardId = insuranceCardId;
        mCallbackId = callbackId;
        mError = error;
    }
}
