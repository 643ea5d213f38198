/*
 * Bundles the context a web flow asks for over the JavaScript bridge, and Gson writes each field
 * under a snake_case key. It holds the auth token, the beloved and current person ids, the
 * tracking code and the user agent. It also holds three maps: analytics properties, parameters and
 * tweaks. The current person id comes in as currentPersonPublicId, is stored in mUserId and goes
 * out as current_person_id.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge;

import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class WebFlowJsGetContext extends AndroidJavaScriptBridge.Return {

    @SerializedName("analytics_properties")
    public HashMap<String, Object> mAnalyticsProperties;

    @SerializedName("auth_token")
    public String mAuthToken;

    @SerializedName("beloved_id")
    public String mBelovedId;

    @SerializedName("current_person_id")
    public String mUserId;

    @SerializedName("parameters")
    public HashMap<String, Object> mParameters;

    @SerializedName("tracking_code")
    public String mTrackingCode;

    @SerializedName("user_agent")
    public String mUserAgent;

    @SerializedName("tweaks")
    public HashMap<String, Object> mTweaks;

    public WebFlowJsGetContext(
            HashMap<String, Object> analyticsProperties,
            String authToken,
            String belovedId,
            String currentPersonPublicId,
            HashMap<String, Object> parameters,
            String trackingCode,
            String userAgent,
            HashMap<String, Object> tweaks) {
        super();

        mAnalyticsProperties = analyticsProperties;
        mAuthToken = authToken;
        mBelovedId = belovedId;
        mUserId = currentPersonPublicId;
        // Parameters are copied entry by entry into a new map, so later changes to the caller's
        // map are not seen here. A null map leaves mParameters null. The analytics and tweaks maps
        // are kept as the caller's own instances.
        if (parameters != null) {
            mParameters = new HashMap<String, Object>();
            for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                mParameters.put(entry.getKey(), entry.getValue());
            }
        }
        mTrackingCode = trackingCode;
        mUserAgent = userAgent;
        mTweaks = tweaks;
    }
}
