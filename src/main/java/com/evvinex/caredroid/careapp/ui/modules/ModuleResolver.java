/*
 * Base for resolving a module's ci uri. Subclasses implement preResolveCiUri, resolveCiUri and
 * postResolveCiUri, the last receiving a Result with success flag, uri and exception. This class
 * supplies helpers: getCiUri extracts a ci uri embedded in a module uri's first action parameter,
 * getPersonId and getPerson find the person named in a uri, and getLocalEntity loads a cached
 * model by id. A "cur" person id resolves to the current person when beloved, otherwise to
 * getFallbackPerson, which tries the session person and then the first non-deleted beloved in the
 * database.
 */
package com.evvinex.caredroid.careapp.ui.modules;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;

import java.sql.SQLException;
import java.util.List;

public abstract class ModuleResolver {

    public static class Result {

        public Exception mException;
        public boolean mIsSuccess;
        public Uri       mModuleUri;
    }

    public final Context mAppContext;
    public final ModuleConfig mConfig;

    public ModuleResolver(Context appContext, ModuleConfig config) {
        mAppContext = appContext;
        mConfig = config;
    }

    public static Uri getCiUri(Uri moduleUri) {
        // The result is never null: it stays Uri.EMPTY when there is no action parameter or the
        // first one decodes to an empty string.
        Uri ciUri = Uri.EMPTY;

        final List<String> actionParameters = ModuleUri.getActionParameters(moduleUri);
        if (actionParameters != null && actionParameters.size() > 0) {
            final String embeddedCiUri = Uri.decode(actionParameters.get(0));
            if (!TextUtils.isEmpty(embeddedCiUri)) {
                ciUri = Uri.parse(embeddedCiUri);
            }
        }

        return ciUri;
    }

    public long getCurrentPersonLocalId() {
        return SettingsController.getInstance().getCurrentPersonLocalId();
    }

    public final Person getFallbackPerson() {
        Person person = OrmLiteUtils.queryPersonById(SessionController.getInstance().getPersonId());

        if (!person.isBeloved()) {
            // The session person is not a beloved, use the first non-deleted beloved in the database
            try {
                person = Content.get().getBaseDao(Person.class).queryBuilder()
                        .where().eq("is_beloved", true)
                        .and().eq("is_deleted", false).queryForFirst();
            } catch (SQLException e) {
                // SQL failures become unchecked, so callers see a RuntimeException rather than a
                // declared SQLException.
                throw new RuntimeException(e);
            }
        }

        return person;
    }

    public <T extends BaseCachedModel> T getLocalEntity(Class<T> modelClass, String entityId) {
        try {
            return OrmLiteUtils.query(Content.get().getBaseDao(modelClass), "id", entityId);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public Person getPerson(Uri uri) {
        final String personId = getPersonId(uri);
        // A null or empty id gives null without querying the database.
        return !TextUtils.isEmpty(personId) ? OrmLiteUtils.queryPersonById(personId) : null;
    }

    // The person id follows the "people" segment; "cur" stands for the current beloved
    public String getPersonId(Uri uri) {
        String personId = null;

        final List<String> segments = uri.getPathSegments();
        if (segments != null && segments.size() > 0) {
            if (TextUtils.equals("people", uri.getHost())) {
                personId = segments.get(0);
            } else {
                for (int i = 0; i < segments.size(); i++) {
                    if (TextUtils.equals("people", segments.get(i)) && i + 1 < segments.size()) {
                        personId = segments.get(i + 1);
                        break;
                    }
                }
            }

            if (TextUtils.equals(personId, "cur")) {
                Person person = OrmLiteUtils.queryPersonById(getCurrentPersonLocalId());
                // A missing or non-beloved current person is replaced by the fallback, and only a
                // null fallback throws, so "cur" is never returned as the id.
                if (person == null || !person.isBeloved()) {
                    person = getFallbackPerson();
                }
                if (person == null) {
                    throw new IllegalStateException("No current beloved found");
                }
                personId = person.getId();
            }
        }

        return personId;
    }

    public boolean requiresAuth() {
        // Defaults to requiring authentication; a subclass overrides this to resolve without it.
        return true;
    }

    /**
     * Receives both the requested and the resolved uri together with the Result describing the
     * outcome.
     */
    public abstract void postResolveCiUri(BaseActivity activity, Uri requestedUri, Uri resolvedUri, Result result);

    public abstract boolean preResolveCiUri(BaseActivity activity, Uri requestedUri);

    public abstract Uri resolveCiUri(Uri requestedUri);
}
