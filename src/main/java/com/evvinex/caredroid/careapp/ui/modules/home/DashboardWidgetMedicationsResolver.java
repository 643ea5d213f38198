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

public class DashboardWidgetMedicationsResolver extends SimpleModuleViewResolver {

    public static final Uri WIDGETS_MEDICATIONS_URI;
    static {
        final ModuleCiUri uriBuilder = new ModuleCiUri();
        uriBuilder.segment("people");
        uriBuilder.segment("*");
        uriBuilder.segment("dashboard");
        uriBuilder.segment("medications");
        uriBuilder.segment("add");

        WIDGETS_MEDICATIONS_URI = uriBuilder.build();
    }

    public DashboardWidgetMedicationsResolver(final Context context,
                                              @SuppressWarnings("SameParameterValue") final ModuleConfig config) {
        super(context, config);
    }

    @Override
    @SneakyThrows
    public Uri resolveCiUri(final Uri uri) {
        final Uri ciuri = ModuleResolver.getCiUri(uri);
        final Person person = getPerson(ciuri);

        // A person who is found but is not a beloved is handled like a missing one and ends in the
        // exception below.
        if (person != null && person.isBeloved()) {
            final ModuleUri uriBuilder = ModuleUri.performActionView();
            // The source parameter is appended to the builder's underlying Uri.Builder before
            // forPerson and on, so it is part of the uri that build returns.
            uriBuilder.mBuilder.appendQueryParameter("source", "Marketing push notification");
            return uriBuilder.forPerson(person.getLocalId()).on("medications").build();
        }

        throw new CiuriResolverException("Person missing for ciuri: " + ciuri);
    }
}
