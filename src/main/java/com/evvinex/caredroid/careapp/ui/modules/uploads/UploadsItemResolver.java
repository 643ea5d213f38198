package com.evvinex.caredroid.careapp.ui.modules.uploads;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewerResolver;

public class UploadsItemResolver extends SimpleModuleViewerResolver {

    public static final Uri UPLOADS_ITEM_URI;

    static {
        ModuleCiUri builder = new ModuleCiUri();
        builder.segment("people");
        builder.segment("*");
        builder.segment("uploads");
        builder.segment("*");
        // The pattern is built once, when the class loads.
        UPLOADS_ITEM_URI = builder.build();
    }

    public UploadsItemResolver(Context context, ModuleConfig config) {
        super(context, config);
    }
}
