/*
 * Maps a person's medications adherence URI to that person's adherence module view. The pre and
 * post hooks do nothing here. resolveCiUri looks up the person named by the URI and builds a view
 * action on the "adherence" module for that person's local id.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.executor.exception.CiuriResolverException;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

import lombok.SneakyThrows;

/**
 * Resolves the medications adherence URI of a person to the "adherence" module's view.
 */
public class MedicationsAdherenceResolver extends ModuleResolver {

    /**
     * Matches people/<any>/medications/adherence. The constant segment is matched before the
     * viewer's wildcard one.
     */
    public static final Uri MEDICATIONS_ADHERENCE_URI;
    static {
        ModuleCiUri builder = new ModuleCiUri();
        builder.segment("people");
        builder.segment("*");
        builder.segment("medications");
        builder.segment("adherence");

        MEDICATIONS_ADHERENCE_URI = builder.build();
    }

    public MedicationsAdherenceResolver(Context context, ModuleConfig config) {
        super(context, config);
    }

    @Override
    public boolean preResolveCiUri(BaseActivity activity, Uri uri) {
        return false;
    }

    @NonNull
    @Override
    @SneakyThrows
    public Uri resolveCiUri(Uri uri) {
        final Uri ciUri = getCiUri(uri);
        final Person person = getPerson(ciUri);
        // When no person matches the URI this throws CiuriResolverException, and @SneakyThrows
        // lets that checked exception leave a method that declares none. Otherwise
        // people/<id>/medications/adherence becomes a view URI built from the stored person's
        // local id.
        if (person == null) {
            throw new CiuriResolverException("Person missing for ciuri: " + ciUri);
        }
        return ModuleUri.performActionView().forPerson(person.getLocalId()).on("adherence").build();
    }

    @Override
    public void postResolveCiUri(BaseActivity activity, Uri ciUri, Uri resolvedUri, Result resultCode) {

    }
}
