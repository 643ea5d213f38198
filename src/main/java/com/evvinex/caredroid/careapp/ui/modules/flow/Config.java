/*
 * Module configuration for flows: it names the module flow, reports no analytics type, and routes
 * the make-offer and web-flow URIs to FlowResolver.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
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
        return "flow";
    }

    @Override
    public String getAnalyticsType()
    {
        return null;
    }

    @Override
    public void bindUris(ModuleCiuriMatcher matcher)
    {
        // Each URI gets its own FlowResolver instance, built with the same context and this
        // config.
        matcher.addURI(FlowResolver.MAKE_OFFER_CIURI, new FlowResolver(mContext, this));
        matcher.addURI(FlowResolver.WEBFLOWS_URI, new FlowResolver(mContext, this));
    }
}
