/*
 * Fetches the medication scan sessions of a Person through MedicationScanApi. The single-entity
 * post and put overrides and both delete overrides are empty, so none of them sends or removes
 * anything. getEntity runs the base fetch and then calls ScanSessionTransferService. Lifecycle
 * hooks post ScansSessionSyncEvent start, finish and failed events keyed by the person's local id,
 * and a NotFoundException on put becomes a localized message on the event bus.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import com.evvinex.caredroid.careapp.model.ScanSessionTransfer;
import android.content.Context;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.ScansSessionSyncEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.ScanSessionTransferService;
import com.evvinex.caredroid.careapp.service.api.MedicationScanApi;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;
import com.walmart.caredroid.R;

import app.helpers.AppHelper;

public class ScansSessionConnector extends BelovedModuleConnector<Person, ScanSessionTransfer, MedicationScanApi> {

    /**
     * medication_scans is the only entity name this connector returns from supportedEntities.
     */
    public static final String[] SUPPORTED_ENTITIES = new String[]{"medication_scans"};

    public ScansSessionConnector() {
        // Passes the simple class name, a new MedicationScanApi, the column person_local_id and
        // true to the base connector, which decides how each of them is used.
        super(ScansSessionConnector.class.getSimpleName(), new MedicationScanApi(), "person_local_id", true);
    }

    /**
     * Left empty, so the six-argument delete does nothing for scan sessions.
     */
    @Override
    public void deleteEntity(Context context,
                             Content content,
                             Session session,
                             SyncParameters parameters,
                             Person model,
                             ScanSessionTransfer cachedModel) {

    }

    @Override
    public void getEntity(Context context, Content content, Session session, SyncParameters parameters, Person model) {
        // The transfer service is called only after the base fetch returns. If the fetch throws,
        // the processing step is skipped.
        super.getEntity(context, content, session, parameters, model);
        ScanSessionTransferService.processScanSessionsTransfer(context);
    }

    @Override
    public void onFailed(Person model, Exception exception) {
        Person account = model;
        // The failure event carries the person's local id and wraps the cause in a
        // CareAppException whose message combines the fixed prefix with the account.
        EventProvider.BUS.post(ScansSessionSyncEvent.failed(account.getLocalId(),
                new CareAppException(AppHelper.appendAndBuild(account, AppHelper.newBuilder("Error while loading the medications scan status for the id=")), exception)));
    }

    @Override
    public void onFinish(Person model) {
        Person account = model;
        EventProvider.BUS.post(ScansSessionSyncEvent.finish(account.getLocalId()));
    }

    @Override
    public void onStart(Person model) {
        Person account = model;
        EventProvider.BUS.post(ScansSessionSyncEvent.start(account.getLocalId()));
    }

    /**
     * Posting and putting a single transfer are both no-ops.
     */
    @Override
    public void postEntity(Context context, Content content, Session session, SyncParameters parameters, Person model, ScanSessionTransfer cachedModel) {

    }

    @Override
    public void putEntity(Context context, Content content, Session session, SyncParameters parameters, Person model, ScanSessionTransfer cachedModel) {

    }

    @Override
    public String[] supportedEntities() {
        return SUPPORTED_ENTITIES;
    }

    /**
     * The four-argument local delete is empty as well.
     */
    @Override
    public void deleteEntity(Context context, Content content, Person model, ScanSessionTransfer scanSessionTransfer) {

    }

    /**
     * Post failures are ignored.
     */
    @Override
    public void broadcastPostException(Context context,
                                       Content content,
                                       Exception exception,
                                       ScanSessionTransfer scanSessionTransfer) {

    }

    @Override
    public void broadcastPutException(Context context,
                                      Content content,
                                      Exception exception,
                                      ScanSessionTransfer scanSessionTransfer) {
        // Among server errors only a NotFoundException leads to a user-facing message. Other
        // server errors and non-server exceptions are dropped without any action.
        if (exception instanceof ServerException) {
            final ServerException serverException = (ServerException) exception;
            if (serverException instanceof NotFoundException) {
                final String message = context.getString(R.string.module_medication_scan_sync_modification_discards);
                AppHelper.postMessage(message, EventProvider.BUS);
            }

        }
    }
}
