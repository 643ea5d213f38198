/*
 * Plain data holder with no logic. Gson maps its public fields to the snake_case names in the
 * annotations, so the caller sets every field before sending.
 */
package com.evvinex.caredroid.careapp.model;

import com.google.gson.annotations.SerializedName;

/**
 * This device as registered with the server for push messages; sent as the JSON body of the
 * devices requests.
 */
public class DeviceInfo {

    @SerializedName("app_id")
    public String appId;

    @SerializedName("name")
    public String name;

    @SerializedName("platform")
    public String platform;

    /**
     * The push registration token.
     */
    @SerializedName("token")
    public String token;

    @SerializedName("vendor_id")
    public String vendorId;
}
