/*
 * Carries a single connected-or-not flag that is posted on the event bus whenever network status
 * is checked; build wraps the constructor.
 */
package com.evvinex.caredroid.networksupport.events;

import com.squareup.otto.Produce;

public class NetworkStatusChangeEvent {
    public boolean mIsConnected;

    @Produce
    public static NetworkStatusChangeEvent build(boolean isConnected) {
        return new NetworkStatusChangeEvent(isConnected);
    }

    public NetworkStatusChangeEvent(boolean isConnected) {
        this.mIsConnected = isConnected;
    }
}
