/*
 * Resolves a ciuri to the modal view screen of this resolver's module for a beloved person.
 * resolveCiUri first reads the ciuri and its person through the inherited getCiUri and getPerson,
 * then rejects a missing or non-beloved person before building a ModuleUri with the view action,
 * modal, for that person's local id, on the module name. The pre- and post-resolve hooks do
 * nothing.
 */
package com.evvinex.caredroid.careapp.ui.modules;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.executor.exception.CiuriResolverException;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;

import lombok.SneakyThrows;

/**
 * A simple module view resolver. Resolves a ciuri to the modal view of the module for a beloved person.
 */
public class SimpleModuleViewResolver extends ModuleResolver {

    public SimpleModuleViewResolver(Context context, ModuleConfig config) {
        super(context, config);
    }

    @NonNull
    @Override
    @SneakyThrows
    public Uri resolveCiUri(Uri uri) {
        // A person is required, and only a beloved person is accepted; otherwise
        // CiuriResolverException is thrown, and @SneakyThrows lets it leave this method without a
        // throws clause.
        final Uri ciUri = getCiUri(uri);
        final Person person = getPerson(ciUri);
        if (person == null || !person.isBeloved()) {
            throw new CiuriResolverException("Person missing for ciuri: " + ciUri);
        }
        // Only the person and module name are put into the result; no entity id is added, so the
        // uri targets the module's view screen rather than one entity.
        final ModuleUri moduleUri = ModuleUri.performActionView();
        moduleUri.modal();
        return moduleUri.forPerson(person.getLocalId()).on(mConfig.getName())
                .build();
    }

    @Override
    public boolean preResolveCiUri(BaseActivity activity, Uri uri) {
        // Always returns false and does no checking, unlike the viewer resolver, which returns
        // true after showing an offline toast.
        return false;
    }

    @Override
    public void postResolveCiUri(BaseActivity activity, Uri ciUri, Uri resolvedUri, Result resultCode) {

    }
}
