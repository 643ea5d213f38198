/*
 * Bridge return sent when a driver-license capture completes, carrying an id, the callback id and
 * an error string under id, callback_id and error. The field for id is named mInsuranceCardId, as
 * in the card-image completion return.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge;

import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;
import com.google.gson.annotations.SerializedName;

public class WebFlowJsCaptureDriverLicenseCompleted extends AndroidJavaScriptBridge.Return {

    @SerializedName("id")
    public String mInsuranceCardId;

    @SerializedName("callback_id")
    public String mCallbackId;

    @SerializedName("error")
    public String mError;

    public WebFlowJsCaptureDriverLicenseCompleted(String insuranceCardId, String callbackId,
                                         String error) {
        mInsuranceCardId = insuranceCardId;
        mCallbackId = callbackId;
        mError = error;
    }
}
