package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewResolver;

public class CalendarResolver extends SimpleModuleViewResolver {

    public final static Uri CALENDAR_URI;

    static {
        final ModuleCiUri mUriBuilder = new ModuleCiUri();
        mUriBuilder.segment("people");
        mUriBuilder.segment("*");
        mUriBuilder.segment("calendar");
        CALENDAR_URI = mUriBuilder.build();
    }

    /**
     * Constructor.
     *
     * @param context The context to use to create the controller
     * @param config  The configuration used to create the new content accessor
     */
    public CalendarResolver(Context context, ModuleConfig config) {
        super(context, config);
    }
}
