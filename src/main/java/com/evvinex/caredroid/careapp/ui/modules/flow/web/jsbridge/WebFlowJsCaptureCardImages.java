/*
 * Carries a callback id back to the web flow as a JavaScript bridge return, which Gson writes
 * under the key callback_id.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge;

import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;
import com.google.gson.annotations.SerializedName;

public class WebFlowJsCaptureCardImages extends AndroidJavaScriptBridge.Return {

    @SerializedName("callback_id")
    public String mCallbackId;

    public WebFlowJsCaptureCardImages(String callbackId) {
        mCallbackId = callbackId;
    }
}
