/*
 * Adds nothing to ModuleConfig but the module name; everything else comes from the base class.
 */
package com.evvinex.caredroid.careapp.ui.modules.share.invitation;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

/**
 * Module config for "share_with_beloved": its "edit" action opens ShareWithInvitationEditFragment
 * (see ModulesProvider). It is reached by module URI only, so it binds no CiUri.
 */
public class Config extends ModuleConfig {

    /**
     * Only passes the context to ModuleConfig; no settings object is created here.
     */
    public Config(final Context context) {
        super(context);
    }

    @Override
    public String getName() {
        // This name must match the module key used in URIs, such as on("share_with_beloved") in
        // ShareWithFragment and ShareWithInvitationEditFragment.
        return "share_with_beloved";
    }

}
