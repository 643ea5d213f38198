/*
 * Resolves a ciuri to the viewer screen of one module entity for a person. preResolveCiUri can
 * stop resolution early when a server fetch would be needed but the device is offline.
 * resolveCiUri then finds the person, looks the entity up locally by the ciuri's entity id, falls
 * back to getEntityFromServer only if canFetchEntityFromServer allows it and a session is active,
 * and builds a viewer ModuleUri from the person's and entity's local ids. Both server hooks are
 * disabled by default, so without overrides only local entities resolve.
 */
package com.evvinex.caredroid.careapp.ui.modules;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.service.executor.exception.CiuriResolverException;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.networksupport.NetworkController;
import com.walmart.caredroid.R;

import lombok.SneakyThrows;

/**
 * A simple module viewer resolver, resolving a ciuri to the viewer of a module entity.
 */
public class SimpleModuleViewerResolver extends ModuleResolver {

    public SimpleModuleViewerResolver(Context context, ModuleConfig config) {
        super(context, config);
    }

    @CallSuper
    @Override
    public boolean preResolveCiUri(BaseActivity activity, Uri uri) {
        // The online check runs only when server fetching is enabled; since the default
        // canFetchEntityFromServer returns false, this method returns false unless a subclass
        // enables it.
        if (canFetchEntityFromServer()) {
            final NetworkController network = NetworkController.getInstance();
            if (!network.isOnline()) {
                CareDroidToast.showText(activity, R.string.error_check_internet, CareDroidToast.Style.ALERT);
                // Returns true after the alert toast has been shown; it is the only case in this
                // class where preResolveCiUri returns true.
                return true;
            }
        }
        return false;
    }

    @NonNull
    @Override
    @CallSuper
    @SneakyThrows
    public Uri resolveCiUri(Uri uri) {
        final Uri ciUri = getCiUri(uri);
        final Person person = getPerson(ciUri);
        // A missing person stops resolution with CiuriResolverException, which @SneakyThrows lets
        // leave this method without a throws clause.
        if (person == null) {
            throw new CiuriResolverException("Person missing for ciuri: " + ciUri);
        }

        // First, try to fetch the entity locally
        final String module = mConfig.getName();
        final Class<? extends BaseCachedModel> clazz = mConfig.getModelClass();
        final String entityId = ModuleCiUri.getEntityId(ciUri);
        // The local copy always wins; the server is asked only when this returns null.
        BaseCachedModel entity = getLocalEntity(clazz, entityId);

        // Then, fetch it from the server
        if (entity == null && canFetchEntityFromServer()) {
            final SessionController sessions = SessionController.getInstance();
            // With no active session the server is skipped, entity stays null, and the method
            // fails with the "Entity missing" exception below.
            if (sessions.isSessionActive()) {
                try {
                    entity = getEntityFromServer(clazz, sessions.getSession(), person, ModuleCiUri.getEntityId(ciUri));
                } catch (Exception e) {
                    // Any failure of the server fetch is wrapped in CiuriResolverException with
                    // the original as the cause, so callers see one exception type.
                    throw new CiuriResolverException("Failed to fetch entity from the server" + ciUri, e);
                }
            }
        }

        // Nothing retrieved
        if (entity == null) {
            // Reached when the local lookup found nothing and the server was skipped or returned
            // null.
            throw new CiuriResolverException("Entity missing for ciuri: " + ciUri);
        }

        // We now have everything to build the entity URI
        return ModuleUri.performActionViewer().forPerson(person.getLocalId()).on(module).withId(entity.getLocalId()).build();
    }

    @Override
    @CallSuper
    public void postResolveCiUri(BaseActivity activity, Uri ciUri, Uri resolvedUri, Result resultCode) {

    }

    /**
     * Subclasses return true to enable both the offline check in preResolveCiUri and the server
     * fallback in resolveCiUri.
     */
    public boolean canFetchEntityFromServer() {
        return false;
    }

    /**
     * The default returns null, which resolveCiUri treats as not found; an override that returns
     * null has the same effect.
     */
    public <T extends BaseCachedModel> T getEntityFromServer(Class<T> clazz, Session session, Person person, String entityId) {
        return null;
    }

}
