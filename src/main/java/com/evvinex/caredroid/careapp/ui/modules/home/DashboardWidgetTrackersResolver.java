package com.evvinex.caredroid.careapp.ui.modules.home;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.executor.exception.CiuriResolverException;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewResolver;

import lombok.SneakyThrows;

public class DashboardWidgetTrackersResolver extends SimpleModuleViewResolver {

    public static final Uri WIDGETS_TRACKERS_URI;
    static {
        final ModuleCiUri uriBuilder = new ModuleCiUri();
        uriBuilder.segment("people");
        uriBuilder.segment("*");
        uriBuilder.segment("dashboard");
        uriBuilder.segment("trackers");
        uriBuilder.segment("add");

        WIDGETS_TRACKERS_URI = uriBuilder.build();
    }

    public DashboardWidgetTrackersResolver(final Context context,
                                           @SuppressWarnings("SameParameterValue") final ModuleConfig config) {
        super(context, config);
    }

    @Override
    @SneakyThrows
    public Uri resolveCiUri(final Uri uri) {
        final Uri ciuri = ModuleResolver.getCiUri(uri);
        final Person person = getPerson(ciuri);

        if (person != null && person.isBeloved()) {
            final ModuleUri uriBuilder = ModuleUri.performActionView();
            uriBuilder.mBuilder.appendQueryParameter("source", "Marketing push notification");
            // The ci-uri segment is trackers, but the target module is named tracking.
            return uriBuilder.forPerson(person.getLocalId()).on("tracking").build();
        }

        // This is reached both when no person matches and when the person is not a beloved.
        throw new CiuriResolverException("Person missing for ciuri: " + ciuri);
    }
}
