/*
 * Keeps one process-wide object that checks the device's active network through
 * ConnectivityManager and broadcasts the result on EventProvider.BUS as a
 * NetworkStatusChangeEvent. createInstance must run first, because until then getInstance throws.
 * Creating the instance posts the current status at once, and update posts it again on demand.
 * isOnline and isOffline query the system on every call instead of caching a value.
 */
package com.evvinex.caredroid.networksupport;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.networksupport.events.NetworkStatusChangeEvent;

public class NetworkController {
    public static final Object sLock = new Object();
    public static NetworkController sInstance;
    public final Context mContext;

    public static NetworkController getInstance() {
        NetworkController networkController;
        synchronized (sLock) {
            if (sInstance == null) {
                throw new IllegalStateException("Network controller instance invalid");
            }
            networkController = sInstance;
        }
        return networkController;
    }

    /**
     * Only the first call builds the instance; later calls return it and ignore their context. The
     * application context is kept so that the static singleton does not hold on to the context
     * passed in.
     */
    public static synchronized NetworkController createInstance(Context context) {
        NetworkController networkController;
        synchronized (NetworkController.class) {
            if (sInstance == null) {
                sInstance = new NetworkController(context.getApplicationContext());
            }
            networkController = sInstance;
        }
        return networkController;
    }

    public NetworkController(Context context) {
        this.mContext = context;
        update();
    }

    public void update() {
        synchronized (sLock) {
            NetworkInfo networkInfo = getNetworkInfo();
            // A null NetworkInfo, which comes from a missing service or from having no active
            // network, counts as disconnected.
            if (networkInfo == null || !networkInfo.isConnected()) {
                EventProvider.BUS.post(NetworkStatusChangeEvent.build(false));
            } else {
                EventProvider.BUS.post(NetworkStatusChangeEvent.build(true));
            }
        }
    }

    public boolean isOffline() {
        return !isOnline();
    }

    public boolean isOnline() {
        boolean online;
        synchronized (sLock) {
            NetworkInfo networkInfo = getNetworkInfo();
            online = networkInfo != null && networkInfo.isConnected();
        }
        return online;
    }

    public final NetworkInfo getNetworkInfo() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
    }
}
