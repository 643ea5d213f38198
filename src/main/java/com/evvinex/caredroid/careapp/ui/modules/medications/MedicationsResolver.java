/*
 * Supplies the URI pattern for one person's medication list. All resolution behaviour comes from
 * SimpleModuleViewResolver, which receives this class's context and config unchanged.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewResolver;

/**
 * Resolves the medications list of one person.
 */
public class MedicationsResolver extends SimpleModuleViewResolver {

    /**
     * Matches people/<any>/medications, the list screen for one person.
     */
    public static final Uri MEDICATIONS_URI;
    static {
        ModuleCiUri builder = new ModuleCiUri();
        builder.segment("people");
        // Any single segment may stand here, such as the 7 in people/7/medications.
        builder.segment("*");
        builder.segment("medications");

        MEDICATIONS_URI = builder.build();
    }

    public MedicationsResolver(Context context, ModuleConfig config) {
        super(context, config);
    }
}
