/*
 * Pushes local changes to persons to the server and then reloads them, but only for full sync
 * strategies. It first flags every person as rest_processing and posts a start event. It then
 * makes three passes over the Person table: deletions, then updates of dirty persons, then
 * creation of new ones. Each pass is limited to rows that are neither drafts nor being edited.
 * After the passes it calls BelovedsApi.get and posts finish. An error on a single person is
 * recorded on that person and does not stop the pass. Any other exception posts a failed event and
 * goes to CareAppException.manageException, and the finally block clears rest_processing on every
 * person.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.content.SyncResult;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.BelovedsSyncEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.BelovedsApi;
import com.evvinex.caredroid.careapp.service.api.ProfileApi;
import com.evvinex.caredroid.careapp.service.api.SessionApi;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseModuleConnector;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.io.File;
import java.util.List;
import lombok.SneakyThrows;

public class BelovedsConnector extends BaseConnector {

    public BelovedsConnector() {
        super(true);
    }

    @Override
    @SneakyThrows
    public void sync(Context context, Content content, Session restSession, SyncParameters params, Object object, SyncResult syncResult) {
        if (Log.isLoggable("CZSync", Log.DEBUG)) {
            Log.d("CZSync", "BelovedsConnector:sync()");
        }
        // params must be non-null here, since its strategy is read without a check. A strategy
        // that is not full skips the whole connector, including the rest_processing flagging.
        if (!params.getStrategy().isFull()) {
            return;
        }
        UpdateBuilder<Person, Long> updateBuilder = content.getBaseDao(Person.class).updateBuilder();
        try {
            QueryBuilder<Person, Long> queryBuilder = content.getBaseDao(Person.class).queryBuilder();
            //Update all persons in progress...
            updateBuilder.reset();
            updateBuilder.updateColumnValue("rest_processing", true);
            // With no where clause, this update flags every Person row, not only those the passes
            // below select.
            content.getBaseDao(Person.class).update(updateBuilder.prepare());
            // Notify we start to send persons to server...
            EventProvider.BUS.post(BelovedsSyncEvent.start());
            // Create query for persons to delete...
            queryBuilder.reset();
            queryBuilder
                    .where().eq("is_deleted", true).and()
                    .eq("is_draft", false)
                    .and().eq("is_editing", false);
            List<Person> beloveds = content.getBaseDao(Person.class).query(queryBuilder.prepare());
            //Send all persons to delete to the server...
            if (beloveds != null) {
                for (Person beloved : beloveds) {
                    try {
                        // A new or dirty person with no server id exists only locally, so it is
                        // deleted from the local table without a server call. Every other deleted
                        // person is deleted on the server, including a new or dirty one that
                        // already has an id.
                        if (beloved.isNew() || beloved.isDirty()) {
                            if (!TextUtils.isEmpty(beloved.getId())) {
                                BelovedsApi.delete(restSession, beloved);
                            } else {
                                Content.get().getBaseDao(Person.class).delete(beloved);
                            }
                        } else {
                            BelovedsApi.delete(restSession, beloved);
                        }
                    } catch (Exception e) {
                        // A not-found answer means the server no longer has the person, so the
                        // local row and its foreign references are removed to match. Any other
                        // error is recorded in the person's rest status, and the row stays for the
                        // next run.
                        if (e instanceof NotFoundException) {
                            content.getBaseDao(Person.class).deleteById(beloved.getLocalId());
                            BelovedsApi.deleteForeignRefForPerson(beloved.getLocalId(), beloved.getId());
                        } else {
                            ContentProcessor.updateRestStatus(content, Person.class, beloved, e, 1);
                        }
                        BaseModuleConnector.Companion.debugSyncException(e);
                    }
                }
            }
            // Prepare query to send all dirty persons to server...
            queryBuilder.reset();
            queryBuilder
                    .where().eq("is_dirty", true).and()
                    .eq("is_draft", false)
                    .and().eq("is_editing", false);
            // Dirty persons are handled here whether or not they are also new, because the
            // new-person pass below requires is_dirty false.
            beloveds = content.getBaseDao(Person.class).query(queryBuilder.prepare());
            if (beloveds != null) {
                for (Person beloved : beloveds) {
                    try {
                        // The joined person supplies the contact used for the avatar checks below.
                        Person fullBeloved = SessionApi.joinPersonInfos(content, beloved);
                        Contact contact = fullBeloved.getContact();
                        // Put profile...
                        BelovedsApi.selfcare(restSession, fullBeloved, false);
                        // And reset dirty flag...
                        fullBeloved.setIsDirty(false);
                        // The dirty flag and field list are cleared and saved as soon as the
                        // selfcare call returns, before the avatar and profile calls run.
                        fullBeloved.setDirtyFields(null);
                        // ... and save on DB...
                        content.getBaseDao(Person.class).update(fullBeloved);
                        // Update avatar if needed...
                        if (contact.isAvatarHasChanged()) {
                            BelovedsApi.postAvatar(context, content, restSession, params, contact);
                        }

                        //Update ProfileModule
                        ProfileApi.put(context, restSession, beloved);

                        if(contact.isAvatarHasChanged()) {
                            // The local medium avatar file is deleted only after the selfcare,
                            // avatar and profile calls have all returned. An exception in any of
                            // them jumps to the catch first.
                            File avatarToDelete = new File(contact.getAvatarMedium());
                            avatarToDelete.delete();
                        }
                    } catch (Exception e) {
                        // Only server errors are recorded on the person. Other exceptions just go
                        // to debugSyncException.
                        if (e instanceof ServerException) {
                            ContentProcessor.updateRestStatus(content, Person.class, beloved, e, 1);
                        }
                        BaseModuleConnector.Companion.debugSyncException(e);
                    }
                }
            }

            // Prepare query for all new persons to send to server...
            queryBuilder.reset();
            queryBuilder
                    .where().eq("is_new", true).and()
                    .eq("is_dirty", false).and()
                    .eq("is_draft", false)
                    .and().eq("is_editing", false);
            // New persons that are also dirty are excluded here, since the dirty pass has already
            // handled them.
            beloveds = content.getBaseDao(Person.class).query(queryBuilder.prepare());
            if (beloveds != null) {
                for (Person beloved : beloveds) {
                    try {
                        Person fullBeloved = SessionApi.joinPersonInfos(content, beloved);
                        Contact contact = fullBeloved.getContact();

                        //At first we need to send the picture
                        if (contact.isAvatarHasChanged()) {
                            BelovedsApi.postAvatar(context, content, restSession, params, contact);
                        }
                        // We try to post our new beloved
                        BelovedsApi.postSomeone(restSession, fullBeloved);

                        // Unlike in the dirty pass, the local avatar file is deleted whenever a
                        // medium avatar path is set, not only when the avatar changed. It happens
                        // only after postSomeone returns.
                        if (!TextUtils.isEmpty(contact.getAvatarMedium())) {
                            File avatarToDelete = new File(contact.getAvatarMedium());
                            avatarToDelete.delete();
                        }
                    } catch (Exception e) {
                        if (e instanceof ServerException) {
                            ContentProcessor.updateRestStatus(content, Person.class, beloved, e, 1);
                        }
                        BaseModuleConnector.Companion.debugSyncException(e);
                    }
                }
            }

            // This runs after all three passes. If it throws, the finish event is skipped and
            // control goes to the outer catch.
            BelovedsApi.get(restSession);
            EventProvider.BUS.post(BelovedsSyncEvent.finish());
        } catch (Exception e) {
            EventProvider.BUS.post(BelovedsSyncEvent.failed(new CareAppException("Error while synchronizing beloveds.", e)));
            BaseModuleConnector.Companion.debugSyncException(e);
            CareAppException.manageException(context, "BelovedsConnector", "Error while synchronizing beloveds.", e, syncResult);
        } finally {
            // This runs after success and after failure alike, so no person is left flagged as
            // processing.
            updateBuilder.reset();
            updateBuilder.updateColumnValue("rest_processing", false);
            content.getBaseDao(Person.class).update(updateBuilder.prepare());
        }
    }
}
