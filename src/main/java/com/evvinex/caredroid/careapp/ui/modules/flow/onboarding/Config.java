/*
 * Module configuration for the onboarding flow: it names the module, gives it no analytics type,
 * lists the content types it syncs and routes the onboarding URI to one resolver.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding;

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
        return "onboarding_flow";
    }

    @Override
    public String getAnalyticsType()
    {
        return null;
    }

    @Override
    public Integer[] getSyncContentTypes()
    {
        // Five numeric content type codes are requested for sync with this module.
        return new Integer[] {
            9,
            32,
            2,
            24,
            30
        };
    }

    @Override
    public void bindUris(ModuleCiuriMatcher matcher)
    {
        OnboardingFlowResolver resolver = new OnboardingFlowResolver(mContext, this);
        matcher.addURI(OnboardingFlowResolver.CIURI, resolver);
    }
}
