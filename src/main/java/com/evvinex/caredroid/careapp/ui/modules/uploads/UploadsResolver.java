package com.evvinex.caredroid.careapp.ui.modules.uploads;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewResolver;

/**
 * Resolves the upload list view for one person.
 */
public class UploadsResolver extends SimpleModuleViewResolver {

    public static final Uri UPLOADS_URI;

    static {
        ModuleCiUri moduleCiUri = new ModuleCiUri();
        moduleCiUri.segment("people");
        moduleCiUri.segment("*");
        moduleCiUri.segment("uploads");
        UPLOADS_URI = moduleCiUri.build();
    }

    public UploadsResolver(Context context, ModuleConfig config) {
        super(context, config);
    }
}
