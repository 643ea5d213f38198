/*
 * Supplies the URI pattern for a single medication of one person; resolution to the viewer comes
 * entirely from SimpleModuleViewerResolver.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewerResolver;

/**
 * Resolves one medication of one person to its viewer.
 */
public class MedicationsViewerResolver extends SimpleModuleViewerResolver {

    /**
     * Matches people/<any>/medications/<any>, a single medication of one person, one segment
     * deeper than the list pattern.
     */
    public static final Uri MEDICATIONS_URI;
    static {
        ModuleCiUri builder = new ModuleCiUri();
        builder.segment("people");
        builder.segment("*");
        builder.segment("medications");
        // The medication segment, as the 12 in people/7/medications/12.
        // people/7/medications/adherence fits this pattern too, which is why the adherence
        // pattern's constant segment is matched first.
        builder.segment("*");

        MEDICATIONS_URI = builder.build();
    }

    public MedicationsViewerResolver(Context context, ModuleConfig config) {
        super(context, config);
    }
}
