/*
 * Syncs one person's profile. It first pushes any pending local changes to the contact, dossier
 * and settings containers, and then reads the profile back from the server. While it runs, every
 * Person row is flagged rest_processing, and the flag is cleared in finally. Start, finish and
 * failed ProfilesSyncEvent messages are posted for the person. A ServerException is written to the
 * REST status of each container the person holds. All errors go to
 * CareAppException.manageException instead of being rethrown.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.content.SyncResult;
import android.util.Log;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.ProfilesSyncEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.BelovedsApi;
import com.evvinex.caredroid.careapp.service.api.ProfileApi;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseModuleConnector;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.io.File;

import app.helpers.AppHelper;
import lombok.SneakyThrows;

public class ProfilesConnector extends BaseConnector {

    public ProfilesConnector() {
        super(false);
    }

    @Override
    @SneakyThrows
    public void sync(final Context context,
                     final Content content,
                     final Session session,
                     final SyncParameters parameters,
                     final Object parent,
                     final SyncResult syncResult) {
        // Casting beloved.
        final Person person = (Person) parent;

        // The cast to Person above sits outside the try, so a non-Person parent fails before the
        // flag is set and before any event is posted.
        if (Log.isLoggable("CZSync", Log.DEBUG)) {
            Log.d("CZSync", AppHelper.newStringBuilder("ProfileConnector:sync(): ")
                    .append("beloved=")
                    .append(person.toString()).toString());
        }

        // The same builder is reused to set and clear the flag; reset clears its prior state
        // before each use.
        final UpdateBuilder<Person, Long> updateBuilder = content.getBaseDao(Person.class).updateBuilder();
        try {
            // Notifying rest processing.
            updateBuilder.reset();
            updateBuilder.updateColumnValue("rest_processing", true);
            // With no where clause, this update flags every Person row, not only this person.
            content.getBaseDao(Person.class).update(updateBuilder.prepare());

            // Posting that profiles has started.
            EventProvider.BUS.post(ProfilesSyncEvent.start(person.getLocalId()));

            // Querying profile's contact if needed to be patched.
            final QueryBuilder<Contact, Long> countactQueryBuilder = content.getBaseDao(Contact.class).queryBuilder();
            // The contact filter adds is_contact_for_person. All three filters require this
            // person's local id and a server id, with is_dirty true and neither is_draft nor
            // is_editing.
            countactQueryBuilder.where()
                    .eq("person_local_id", person.getLocalId())
                    .and().eq("is_contact_for_person", true)
                    .and().isNotNull("id")
                    .and().eq("is_dirty", true)
                    .and().eq("is_draft", false)
                    .and().eq("is_editing", false);

            // Querying profile's dossier if needed to be patched.
            final QueryBuilder<Dossier, Long> dossierQueryBuilder = content.getBaseDao(Dossier.class).queryBuilder();
            dossierQueryBuilder.where()
                    .eq("person_local_id", person.getLocalId())
                    .and().isNotNull("id")
                    .and().eq("is_dirty", true)
                    .and().eq("is_draft", false)
                    .and().eq("is_editing", false);

            // Querying profile's setting if needed to be patched.
            final QueryBuilder<Settings, Long> settingsQueryBuilder = content.getBaseDao(Settings.class).queryBuilder();
            settingsQueryBuilder.where()
                    .eq("person_local_id", person.getLocalId())
                    .and().isNotNull("id")
                    .and().eq("is_dirty", true)
                    .and().eq("is_draft", false)
                    .and().eq("is_editing", false);

            // Retrieving containers.
            final Contact contact = content.getBaseDao(Contact.class).queryForFirst(countactQueryBuilder.prepare());
            final Dossier dossier = content.getBaseDao(Dossier.class).queryForFirst(dossierQueryBuilder.prepare());
            final Settings settings = content.getBaseDao(Settings.class).queryForFirst(settingsQueryBuilder.prepare());

            // The put is skipped when all three are null, but the profile get after this block
            // runs in either case.
            if (contact != null || dossier != null || settings != null) {

                // Uploading avatar if needed.
                if (contact != null && contact.isAvatarHasChanged()) {
                    // The avatar is uploaded before the put, and only when the contact reports a
                    // changed avatar.
                    BelovedsApi.postAvatar(context, content, session, parameters, contact);
                }

                // Setting containers to the profile.
                person.setContact(contact);
                // Null results are set too, so the person holds exactly what the three queries
                // found.
                person.setDossier(dossier);
                person.setSettings(settings);
                ProfileApi.put(context, session, person);

                // Deleting avatar if needed.
                if (contact != null && contact.isAvatarHasChanged()) {
                    // The medium avatar file is removed only after the put returns without an
                    // exception.
                    new File(contact.getAvatarMedium()).delete();
                }
            }

            // Update user profile.
            ProfileApi.get(context, session, person);

            // Posting that profiles has been finished.
            EventProvider.BUS.post(ProfilesSyncEvent.finish(person.getLocalId()));
        } catch (Exception e) {

            // Notifies that we have encountered an exception while processing proper synchronization.
            EventProvider.BUS.post(ProfilesSyncEvent.failed(person.getLocalId(),
                    new CareAppException("Error while sync for the person id=" + person.getLocalId(), e)));

            // Writes down the status to each related element.
            if (e instanceof ServerException) {
                // These are the containers the person holds when the failure happens. If the error
                // came before the set calls above, they are not the rows just queried.
                if (person.getContact() != null) {
                    ContentProcessor.updateRestStatus(content, Contact.class, person.getContact(), e, 1);
                }
                if (person.getDossier() != null) {
                    ContentProcessor.updateRestStatus(content, Dossier.class, person.getDossier(), e, 1);
                }
                if (person.getSettings() != null) {
                    ContentProcessor.updateRestStatus(content, Settings.class, person.getSettings(), e, 1);
                }
            }
            // The exception is not rethrown; manageException receives it together with syncResult.
            BaseModuleConnector.Companion.debugSyncException(e);
            CareAppException.manageException(context, "ProfilesConnector", "Error while synchronizing profiles.", e, syncResult);
        } finally {

            // Disabling rest processing.
            updateBuilder.reset();
            updateBuilder.updateColumnValue("rest_processing", false);
            // This runs after success or failure, so rest_processing is set back to false on every
            // Person row.
            content.getBaseDao(Person.class).update(updateBuilder.prepare());
        }
    }

}
