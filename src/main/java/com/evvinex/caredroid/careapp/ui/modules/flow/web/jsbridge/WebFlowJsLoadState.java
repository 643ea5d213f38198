/*
 * Bridge return that reports a load state string to the web flow under the key state.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge;

import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;
import com.google.gson.annotations.SerializedName;

public class WebFlowJsLoadState extends AndroidJavaScriptBridge.Return {

    @SerializedName("state")
    public String mState;

    public WebFlowJsLoadState(String loadState) {
        super();
        mState = loadState;
    }
}
