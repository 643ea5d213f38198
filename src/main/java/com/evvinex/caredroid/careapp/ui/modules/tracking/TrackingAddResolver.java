/*
 * Turns an "add tracker" ciuri into a module viewer URI for the matching person, with the tracker
 * type as the entity id. resolveCiUri needs the person to exist and a non-empty "type" query
 * parameter. If either is missing it throws CiuriResolverException, which @SneakyThrows lets out
 * without a throws clause. preResolveCiUri always returns false, and postResolveCiUri does
 * nothing.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.service.executor.exception.CiuriResolverException;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import lombok.SneakyThrows;

public class TrackingAddResolver extends ModuleResolver {

    public static final Uri TRACKING_URI;

    static {
        final ModuleCiUri uriBuilder = new ModuleCiUri();
        uriBuilder.segment("people");
        // The "*" segment stands for any person, so one pattern serves every person.
        uriBuilder.segment("*");
        uriBuilder.segment("tracking");
        uriBuilder.segment("all");
        uriBuilder.segment("add");
        TRACKING_URI = uriBuilder.build();
    }

    public TrackingAddResolver(final Context context, final ModuleConfig config) {
        super(context, config);
    }

    @Override
    public boolean preResolveCiUri(final BaseActivity activity, final Uri ciuri) {
        return false;
    }

    @Override
    @SneakyThrows
    public Uri resolveCiUri(final Uri ciuri) {
        final Uri strictUri = getCiUri(ciuri);
        final BaseCachedModel person = getPerson(strictUri);
        if(person == null) throw new CiuriResolverException("Person missing for ciuri: " + strictUri);

        // An invalid ciuri yields a null type and fails the same way as a missing parameter. For
        // example, "...?type=weight" resolves with id "weight".
        final String type = ModuleCiUri.isValid(strictUri) ? strictUri.getQueryParameter("type") : null;
        if(TextUtils.isEmpty(type)) throw new CiuriResolverException("Tracker type missing for ciuri: " + strictUri);

        return ModuleUri.performActionViewer()
                .forPerson(person.getLocalId())
                .on("tracking")
                .withId(type)
                .build();
    }

    @Override
    public void postResolveCiUri(final BaseActivity activity, final Uri ciuri, final Uri moduleUri, final Result result) {

    }
}
