package com.evvinex.caredroid.careapp.ui.modules.journals;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewResolver;

public class JournalResolver extends SimpleModuleViewResolver
{
    public static final Uri JOURNAL_URI;

    static
    {
        // The URI is built once at class load, so Config can use it as a fixed key when
        // registering resolvers.
        final ModuleCiUri ciUri = new ModuleCiUri();
        ciUri.segment("people");
        ciUri.segment("*");
        ciUri.segment("journal");
        JOURNAL_URI = ciUri.build();
    }

    public JournalResolver(final Context context, final ModuleConfig moduleConfig)
    {
        super(context, moduleConfig);
    }
}
