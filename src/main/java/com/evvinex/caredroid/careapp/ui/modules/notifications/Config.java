/*
 * Gives ModuleConfig the module's fixed name and analytics type and passes the context straight
 * through. Both getters return constants, so neither value depends on that context.
 */
package com.evvinex.caredroid.careapp.ui.modules.notifications;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

/**
 * Module config for "notifications", the notification center: its "view" action opens
 * NotificationsFragment (see ModulesProvider). It is reached by module URI only, so it binds no
 * CiUri.
 */
public class Config extends ModuleConfig {

    /**
     * Keeps no state of its own beyond what ModuleConfig holds.
     */
    public Config(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        // Must match the module key used in URIs, such as on("notifications") in
        // NotificationsFragment and HomeFragment.
        return "notifications";
    }

    @Override
    public String getAnalyticsType() {
        // Returns null, so this module reports no analytics type.
        return null;
    }
}
