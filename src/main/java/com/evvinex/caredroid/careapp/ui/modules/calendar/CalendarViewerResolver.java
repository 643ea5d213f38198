package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.CalendarEventApi;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewerResolver;

/**
 * Resolver for viewing a single calendar event.
 */
public class CalendarViewerResolver extends SimpleModuleViewerResolver {

    /** CALENDAR Uri. */
    public static final Uri CALENDAR_URI;

    static {
        // Matches people/<any>/calendar/<any>; the wildcards hold the person and the event.
        final ModuleCiUri uri = new ModuleCiUri();
        uri.segment("people");
        uri.segment("*");
        uri.segment("calendar");
        uri.segment("*");
        CALENDAR_URI = uri.build();
    }

    public CalendarViewerResolver(final Context context, final ModuleConfig config) {
        super(context, config);
    }

    @Override
    public <T extends BaseCachedModel> T getEntityFromServer(Class<T> modelClass, Session session, Person localOwner, String entityWebId) {
        final CalendarEventApi calendarEventApi = new CalendarEventApi(false);
        final SyncParameters parameters = SyncParameters.NO_PARAMS;
        calendarEventApi.get(session, localOwner, entityWebId);

        return getLocalEntity(modelClass, entityWebId);
    }

    @Override
    public boolean canFetchEntityFromServer() {
        // Lets the base resolver call getEntityFromServer for this module.
        return true;
    }
}
