/*
 * Bridge return for a performance timer call; timer and reason start null, and the constructor
 * sets status to succeeded whatever the caller later fills in.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge;

import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;
import com.google.gson.annotations.SerializedName;

public class WebFlowJsPerfTimer extends AndroidJavaScriptBridge.Return {

    @SerializedName("timer")
    public String mTimer;

    @SerializedName("reason")
    public String mReason;

    public WebFlowJsPerfTimer() {
        mStatus = "succeeded";
    }
}
