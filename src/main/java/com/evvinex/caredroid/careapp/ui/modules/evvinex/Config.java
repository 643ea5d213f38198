/*
 * Overrides only the theme and the name; every other module setting comes from ModuleConfig.
 */
package com.evvinex.caredroid.careapp.ui.modules.evvinex;

import android.content.Context;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

/**
 * Module config for "evvinex", the profile switcher: its "view" action opens NoEvviNexFragment and
 * its "edit" action EvviNexFragment (see ModulesProvider). It is reached by module URI only, so it
 * binds no CiUri.
 */
public class Config extends ModuleConfig {

    public Config(Context context) {
        super(context);
    }

    @Override
    public CareDroidTheme.Theme getTheme() {
        // The module takes the default theme from the CareDroidTheme singleton instead of a theme
        // of its own.
        return CareDroidTheme.getInstance().getDefaultTheme();
    }

    @Override
    public String getName() {
        return "evvinex";
    }

}
