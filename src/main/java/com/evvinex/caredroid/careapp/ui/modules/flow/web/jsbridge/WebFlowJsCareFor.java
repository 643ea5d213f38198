/*
 * Bridge return that names a beloved by id, which Gson writes to the web flow under the key
 * belovedId.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge;

import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;
import com.google.gson.annotations.SerializedName;

public class WebFlowJsCareFor extends AndroidJavaScriptBridge.Return {

    @SerializedName("belovedId")
    public String mBelovedId;

    public WebFlowJsCareFor(String belovedId) {
        mBelovedId = belovedId;
    }
}
