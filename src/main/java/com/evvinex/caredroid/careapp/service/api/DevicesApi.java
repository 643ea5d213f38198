/*
 * Registers this device with the server: getDeviceInfo fills a DeviceInfo from the app's package
 * name, the device model, the fixed platform "android", the given registration token and the
 * ANDROID_ID secure setting, and postDevice serializes it to JSON and POSTs it to the devices
 * path.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.evvinex.caredroid.careapp.model.DeviceInfo;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;

public class DevicesApi {

    /**
     * Builds the payload without network access; gcmRegId is stored as the token unchanged,
     * including when it is null.
     */
    public final DeviceInfo getDeviceInfo(final Context c, final String gcmRegId) {
        final DeviceInfo deviceInfo = new DeviceInfo();
        final String androidId = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceInfo.appId = c.getPackageName();
        deviceInfo.name = Build.MODEL;
        deviceInfo.platform = "android";
        deviceInfo.token = gcmRegId;
        deviceInfo.vendorId = androidId;
        return deviceInfo;
    }

    public void postDevice(final Context c, final Session session, final String gcmRegId) {
        DeviceInfo deviceInfo = getDeviceInfo(c, gcmRegId);

        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.POST;

        builder.append("devices");
        HttpRequest request = builder.build();
        // Serialized with the cache Gson, and no handler is attached, so the response is not
        // parsed here.
        request.mContent = GsonFactory.getCacheFactory().toJson(deviceInfo);
        HttpExecutor.getInstance().execute(request);
    }
}
