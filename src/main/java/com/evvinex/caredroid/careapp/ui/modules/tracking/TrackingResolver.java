/*
 * Turns a tracking ciUri into the view uri of the tracking module for the person it names, and
 * rejects a person who is missing or not beloved.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.content.Context;
import android.net.Uri;

import app.helpers.AppHelper;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.executor.exception.CiuriResolverException;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewResolver;

import lombok.SneakyThrows;

/**
 * Resolves tracking ciUris into module view uris.
 */
public class TrackingResolver extends SimpleModuleViewResolver {

    /**
     * The pattern people / * / tracking, built once when the class loads.
     */
    public static final Uri TRACKING_URI;

    static {
        ModuleCiUri builder = new ModuleCiUri();
        builder.segment("people");
        builder.segment("*");
        builder.segment("tracking");
        TRACKING_URI = builder.build();
    }

    public TrackingResolver(Context context, ModuleConfig config) {
        super(context, config);
    }

    @Override
    @SneakyThrows
    public Uri resolveCiUri(Uri ciUri) {
        final Uri foundCiUri = ModuleResolver.getCiUri(ciUri);

        final Person person = getPerson(foundCiUri);
        if (person == null || !person.isBeloved()) {
            throw new CiuriResolverException(AppHelper.concatUri("Person missing for ciuri: ", foundCiUri));
        }

        return ModuleUri.performActionView().forPerson(person.getLocalId()).on("tracking").build();
    }

}
