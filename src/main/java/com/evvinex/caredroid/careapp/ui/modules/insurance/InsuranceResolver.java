/*
 * Defines the insurance module's URI pattern: the segments people, *, and insurance, with "*" in
 * the person position. It resolves views for that pattern through SimpleModuleViewResolver with
 * the given module config. Config.bindUris registers this resolver under that pattern.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewResolver;

public class InsuranceResolver extends SimpleModuleViewResolver {

    public static final Uri INSURANCE_URI;

    static {
        ModuleCiUri uri = new ModuleCiUri();
        uri.segment("people");
        uri.segment("*");
        uri.segment("insurance");
        INSURANCE_URI = uri.build();
    }

    public InsuranceResolver(Context context, ModuleConfig moduleConfig) {
        super(context, moduleConfig);
    }
}
