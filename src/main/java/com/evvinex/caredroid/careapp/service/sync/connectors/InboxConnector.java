/*
 * Plugs the inbox API into the per-person connector base. Each sync of one person's inbox is
 * reported on the event bus as a start, finish or failure, and every event is keyed by that
 * person's localId.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.InboxSyncEvent;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.api.InboxApi;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;

import app.helpers.AppHelper;

/**
 * Sync connector for a person's inbox (content type 23, the type the inbox screens sync): its
 * conversations and their messages; posts InboxSyncEvent, which the inbox screens reload on.
 */
public class InboxConnector extends BelovedModuleConnector<Person, InboxConversation, InboxApi> {

    public static final String[] SUPPORTED_ENTITIES = {"conversation", "message"};

    public InboxConnector() {
        // person_local_id is the column BelovedModuleConnector ANDs onto its push queries, so only
        // this person's rows are pushed. false is the withPushNotification flag.
        super("InboxConnector", new InboxApi(), "person_local_id", false);
    }

    @Override
    public void onFailed(Person parent, Exception e) {
        // The failure goes out as a CareAppException whose message ends with the person's local
        // id, built with e passed along.
        EventProvider.BUS.post(InboxSyncEvent.failed(parent.getLocalId(),
                new CareAppException(
                        AppHelper.appendLocalId(parent,
                                AppHelper.newStringBuilder("Error while loading the inbox for the id=")),
                        e)));
    }

    @Override
    public void onFinish(Person parent) {
        EventProvider.BUS.post(InboxSyncEvent.finish(parent.getLocalId()));
    }

    @Override
    public void onStart(Person parent) {
        EventProvider.BUS.post(InboxSyncEvent.start(parent.getLocalId()));
    }

    @Override
    public String[] supportedEntities() {
        return SUPPORTED_ENTITIES;
    }
}
