package com.evvinex.caredroid.careapp.ui.modules.home;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewResolver;

public class DashboardResolver extends SimpleModuleViewResolver {

    /**
     * Built once, when the class loads, from three segments in this order; the matcher in Config
     * registers this value with the resolver.
     */
    public static final Uri DASHBOARD_URI;
    static {
        final ModuleCiUri uriBuilder = new ModuleCiUri();
        uriBuilder.segment("people");
        uriBuilder.segment("*");
        uriBuilder.segment("dashboard");
        DASHBOARD_URI = uriBuilder.build();
    }

    public DashboardResolver(
                            final Context context,
                            @SuppressWarnings("SameParameterValue") final ModuleConfig config) {
        super(context, config);
    }
}
