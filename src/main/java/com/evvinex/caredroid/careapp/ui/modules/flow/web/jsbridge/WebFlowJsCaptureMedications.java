/*
 * Bridge return for medication capture that carries only a status, stored in the inherited mStatus
 * field.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge;

import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;

public class WebFlowJsCaptureMedications extends AndroidJavaScriptBridge.Return {

    public WebFlowJsCaptureMedications(String status) {
        mStatus = status;
    }
}
