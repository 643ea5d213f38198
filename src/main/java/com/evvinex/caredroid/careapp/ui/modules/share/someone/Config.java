/*
 * Overrides only the module name; every other setting and lookup comes from ModuleConfig.
 */
package com.evvinex.caredroid.careapp.ui.modules.share.someone;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

/**
 * Module config for "share_with_someone": its "edit" action opens ShareWithSomeoneEditFragment
 * (see ModulesProvider). It is reached by module URI only, so it binds no CiUri.
 */
public class Config extends ModuleConfig {

    /**
     * Only passes the context up; this config creates no local settings of its own.
     */
    public Config(final Context context) {
        super(context);
    }

    @Override
    public String getName() {
        // This name must match the module key used in URIs, such as on("share_with_someone") in
        // ShareWithFragment and ShareWithSomeoneEditFragment.
        return "share_with_someone";
    }

}
