/*
 * Module configuration for the icons debug module, which uses icons_debug as both its name and its
 * title and reports no analytics type.
 */
package com.evvinex.caredroid.careapp.ui.modules.debug.icons;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig
{
    public Config(final Context context)
    {
        super(context);
    }

    @Override
    public String getName()
    {
        return "icons_debug";
    }

    @Override
    public String getTitle()
    {
        return "icons_debug";
    }

    @Override
    public String getAnalyticsType()
    {
        return null;
    }
}
