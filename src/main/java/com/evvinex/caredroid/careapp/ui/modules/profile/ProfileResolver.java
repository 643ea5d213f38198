/*
 * Resolves a person-scoped profile CI URI into the module URI that opens that person's home screen
 * modally in profile view. A static block builds PROFILE_URI from the segments people, * and
 * profile. resolveCiUri normalises the incoming URI with ModuleResolver.getCiUri, looks up the
 * person with getPerson, and fails with CiuriResolverException when none is found. The pre- and
 * post-resolution hooks take no action: one returns false and the other is empty.
 */
package com.evvinex.caredroid.careapp.ui.modules.profile;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.service.executor.exception.CiuriResolverException;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

import lombok.SneakyThrows;

public class ProfileResolver extends ModuleResolver {
    /**
     * Built once at class load from the three segments people, "*" and profile, in that order.
     */
    public static final Uri PROFILE_URI;

    static {
        ModuleCiUri ciUri = new ModuleCiUri();
        ciUri.segment("people");
        ciUri.segment("*");
        ciUri.segment("profile");
        PROFILE_URI = ciUri.build();
    }

    public ProfileResolver(Context context, ModuleConfig config) {
        super(context, config);
    }

    /**
     * Always returns false and does nothing with the activity or URI.
     */
    @Override
    public boolean preResolveCiUri(BaseActivity activity, Uri ciUri) {
        return false ;
    }

    @Override
    @SneakyThrows
    public Uri resolveCiUri(Uri ciUri) {
        ciUri = ModuleResolver.getCiUri(ciUri);
        final BaseCachedModel person = getPerson(ciUri);
        // The exception message carries the normalised URI, not the one the caller passed in.
        if (null == person) {
            throw new CiuriResolverException("Person missing for ciuri: " + ciUri);
        }
        // Result for a found person: a modal view action with query view=profile, addressed to the
        // person's local id, on the "home" entity.
        ModuleUri uriBuilder = ModuleUri.performActionView();
        uriBuilder.modal();
        uriBuilder.mBuilder.appendQueryParameter("view", "profile");

        return uriBuilder
                .forPerson(person.getLocalId())
                .on("home")
                .build();
    }

    @Override
    public void postResolveCiUri(BaseActivity activity, Uri ciUri, Uri resolvedCiUri, Result result) {
        // no-op
    }
}
