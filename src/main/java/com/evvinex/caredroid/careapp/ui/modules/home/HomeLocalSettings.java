/*
 * Local settings for the home module; it adds nothing to ModuleLocalSettings and passes the
 * context and name straight through.
 */
package com.evvinex.caredroid.careapp.ui.modules.home;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;

public class HomeLocalSettings extends ModuleLocalSettings {

    public HomeLocalSettings(final Context context,
                             final String name) {
        super(context, name);
    }
}
