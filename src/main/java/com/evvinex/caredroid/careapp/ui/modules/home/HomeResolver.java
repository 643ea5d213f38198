/*
 * Resolves the launch ci-uri into a view action on the home module for the current person.
 * preResolveCiUri returns false without looking at its arguments. resolveCiUri throws
 * CiuriResolverException when the current person's local id is 0. After resolution,
 * postResolveCiUri opens the notifications bottom sheet when a successful result carries
 * notifications=true.
 */
package com.evvinex.caredroid.careapp.ui.modules.home;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.service.executor.exception.CiuriResolverException;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

import lombok.SneakyThrows;

public class HomeResolver extends ModuleResolver {

    public static final Uri LAUNCH_URI;
    static {
        final ModuleCiUri uriBuilder = new ModuleCiUri();
        uriBuilder.segment("launch");
        LAUNCH_URI = uriBuilder.build();
    }

    public HomeResolver(final Context context,
                        @SuppressWarnings("SameParameterValue") final ModuleConfig config) {
        super(context, config);
    }

    @Override
    public boolean preResolveCiUri(final BaseActivity activity,
                                   final Uri ciuri) {
        return false;
    }

    @Override
    @SneakyThrows
    public Uri resolveCiUri(final Uri uri) {
        Uri ciuri = ModuleResolver.getCiUri(uri);
        long personId = getCurrentPersonLocalId();
        // A local id of 0 counts as no current person. For id 42 the result is a view action for
        // person 42 on home.
        if (personId != 0) {
            final ModuleUri uriBuilder = ModuleUri.performActionView();
            return uriBuilder.forPerson(personId).on("home").build();
        }

        throw new CiuriResolverException("Current person local id invalid for ciuri: " + ciuri);
    }

    @Override
    public void postResolveCiUri(final BaseActivity activity,
                                 final Uri inputUri,
                                 final Uri resultUri,
                                 final Result resolveResult) {
        // The ci-uri comes third: a stack of push notifications opens launch?notifications=true,
        // which shows the notification list over the home, as the home's notifications button does.
        if (resolveResult.mIsSuccess && resultUri != null && Boolean.parseBoolean(resultUri.getQueryParameter("notifications"))) {
            // Reached only after a successful resolve whose result has notifications parsing as
            // true. parseBoolean treats a missing value, or any text other than true in any case,
            // as false. The sheet action is built forEveryone, not for the resolved person.
            activity.onModuleActionAsked(ModuleUri.performActionView("open_bottom_sheet").forEveryone().on("notifications").build());
        }
    }
}
