package com.evvinex.caredroid.careapp.ui.modules.notes;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewResolver;

/**
 * Module registration resolver
 */
public class NotesResolver extends SimpleModuleViewResolver {

    /**
     * Matches people/<any>/notes, the list screen for one person.
     */
    public static final Uri NOTES_URI;
    static {
        ModuleCiUri builder = new ModuleCiUri();
        builder.segment("people");
        builder.segment("*");
        builder.segment("notes");

        NOTES_URI = builder.build();
    }

    public NotesResolver(Context context, ModuleConfig config) {
        super(context, config);
    }
}
