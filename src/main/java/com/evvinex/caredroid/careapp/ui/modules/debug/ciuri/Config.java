/*
 * Module configuration for the debug screen. It supplies only a name, a title and a null analytics
 * type, and takes everything else from ModuleConfig.
 */
package com.evvinex.caredroid.careapp.ui.modules.debug.ciuri;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

/**
 * Module config for the ci-uri debug screen; name and title are the same literal.
 */
public class Config extends ModuleConfig
{
    public Config(final Context context)
    {
        super(context);
    }

    @Override
    public String getName()
    {
        return "debug_ciuri";
    }

    @Override
    public String getTitle()
    {
        // The title is the raw key, not a string resource, so it is never translated.
        return "debug_ciuri";
    }

    /**
     * Null analytics type means no analytics category is reported for this module.
     */
    @Override
    public String getAnalyticsType()
    {
        return null;
    }
}
