/*
 * Gson data holder for EXIF-style metadata: platform, version, user agent, device info and nested
 * scan info.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.model;

import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.google.gson.annotations.SerializedName;

public class ExifInfo {

    public ExifInfo() {
        // Platform and scan info are final and set here; the other fields stay at their defaults
        // until assigned.
        mPlatform = "android";

        mScanInfo = new ExifScanInfo();
    }

    @SerializedName("version")
    public int mVersion;

    @SerializedName("platform")
    public final String mPlatform;

    @SerializedName("user_agent")
    public String mUserAgent;

    @SerializedName("device_info")
    public PlatformUtils.DeviceInfo mDeviceInfo;

    @SerializedName("scan_info")
    public final ExifScanInfo mScanInfo;
}
