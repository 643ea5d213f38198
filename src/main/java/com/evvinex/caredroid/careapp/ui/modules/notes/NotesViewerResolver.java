package com.evvinex.caredroid.careapp.ui.modules.notes;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewerResolver;

/**
 * Module registration resolver
 */
public class NotesViewerResolver extends SimpleModuleViewerResolver {

    /**
     * Matches people/<any>/notes/<any>, a single note of one person, one segment deeper than the
     * list pattern.
     */
    public static final Uri NOTES_URI;
    static {
        ModuleCiUri builder = new ModuleCiUri();
        builder.segment("people");
        builder.segment("*");
        builder.segment("notes");
        builder.segment("*");

        NOTES_URI = builder.build();
    }

    public NotesViewerResolver(Context context, ModuleConfig config) {
        super(context, config);
    }
}
