/*
 * Syncs a person's notes through the base person-module connector. Its start, finish and failed
 * hooks post NotesSyncEvent messages keyed by the person's local id. Post failures raise nothing.
 * A put failure raises an entity-gone message only when the server reports the note as not found.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.NotesSyncEvent;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.service.api.NotesApi;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;
import com.walmart.caredroid.R;

import app.helpers.AppHelper;

public class NotesConnector extends BelovedModuleConnector<Person, Note, NotesApi> {

    /**
     * The single entity type name this connector reports from supportedEntities.
     */
    public static final String[] SUPPORTED_ENTITIES = {"note"};

    public NotesConnector() {
        super("NotesConnector", new NotesApi(), "person_local_id", false);
    }

    /**
     * Post failures produce no event or message from this connector.
     */
    @Override
    public void broadcastPostException(final Context context,
                                       final Content content,
                                       final Exception e,
                                       final Note note) {
    }

    @Override
    public void broadcastPutException(final Context context,
                                      final Content content,
                                      final Exception e,
                                      final Note note) {
        // If not found on the server, notify the user that the element has been already deleted.
        if (e instanceof NotFoundException) {
            // The text comes from a string resource; exceptions other than NotFoundException
            // return without any notice.
            AppHelper.postEntityGone(context.getString(R.string.module_note_viewer_has_been_already_discards),
                    EventProvider.BUS);
        }
    }

    @Override
    public void onFailed(Person parent, Exception e) {
        // Wraps e in a CareAppException whose message has the person's local id appended by
        // appendLocalId. It then posts a failed event keyed by that same id.
        final Person person = parent;
        EventProvider.BUS.post(NotesSyncEvent.failed(person.getLocalId(),
                new CareAppException(
                AppHelper.appendLocalId(person,
                        AppHelper.newStringBuilder("Error while loading the note for the id=")),
                        e)));
    }

    @Override
    public void onFinish(Person parent) {
        final Person person = parent;
        EventProvider.BUS.post(NotesSyncEvent.finish(person.getLocalId()));
    }

    @Override
    public void onStart(Person parent) {
        final Person person = parent;
        EventProvider.BUS.post(NotesSyncEvent.start(person.getLocalId()));
    }

    @Override
    public String[] supportedEntities() {
        return SUPPORTED_ENTITIES;
    }

}
