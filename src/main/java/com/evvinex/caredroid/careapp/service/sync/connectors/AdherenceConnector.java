/*
 * Runs the adherence sync for one person by chaining two sub-connectors, data points first and
 * events second. Both runs sit inside one AdherenceSyncEvent pair: a start event, then either a
 * finish or a failed event. Under the FULL_BY_SYSTEM strategy it first clears is_editing on every
 * stored adherence data point. Each sub-sync has its own try, so a failure in the first does not
 * stop the second.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.content.SyncResult;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.AdherenceSyncEvent;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector;
import com.j256.ormlite.stmt.UpdateBuilder;
import lombok.SneakyThrows;

public class AdherenceConnector extends BaseConnector {


    public static final String[] SUPPORTED_ENTITIES = new String[]{"medications"};

    /**
     * Both sub-connectors are created once per instance and reused on every sync call.
     */
    public final AdherenceEventsConnector mAdherenceEventsConnector;
    public final AdherenceDataPointsConnector mAdherenceDataPointsConnector;

    public AdherenceConnector() {
        super(true);
        mAdherenceEventsConnector = new AdherenceEventsConnector();
        mAdherenceDataPointsConnector = new AdherenceDataPointsConnector();
    }

    @Override
    public String[] supportedEntities() {
        return SUPPORTED_ENTITIES;
    }

    @Override
    @SneakyThrows
    public void sync(Context context, Content content, Session session, SyncParameters params, Object object, SyncResult syncResult) {
        // The object must be a Person, and its local id tags every event posted below.
        Person person = (Person) object;
        // Argument 24 is read once, before either sub-connector runs, so the start, finish and
        // failed events all carry this same value.
        String localeId = params == null ? null : params.getArguments(24);
        SyncParameters.Strategy strategy = params == null ? null : params.getStrategy();
        if (strategy == SyncParameters.Strategy.FULL_BY_SYSTEM) {
            UpdateBuilder<AdherenceDataPoint, Long> updateBuilder = Content.get().getBaseDao(AdherenceDataPoint.class).updateBuilder();
            // Set to false is_editing for all adherence contents...
            updateBuilder.updateColumnValue("is_editing", false);
            // With no where clause, this update applies to every AdherenceDataPoint row.
            updateBuilder.update();
        }
        //Processing...
        EventProvider.BUS.post(AdherenceSyncEvent.start(person.getLocalId(), localeId));
        // If both sub-syncs throw, the second exception overwrites the first, so the failed event
        // carries the events connector's error as its cause.
        Exception workThrowable = null;
        boolean hasWorkSucceeded = true;
        try {
            mAdherenceDataPointsConnector.sync(context, content, session, params, object, syncResult);
        } catch (Exception e) {
            hasWorkSucceeded = false;
            workThrowable = e;
        }
        try {
            mAdherenceEventsConnector.sync(context, content, session, params, object, syncResult);
        } catch (Exception e) {
            hasWorkSucceeded = false;
            workThrowable = e;
        }
        // The finish event is posted only when neither sub-sync threw.
        if (hasWorkSucceeded) {
            EventProvider.BUS.post(AdherenceSyncEvent.finish(person.getLocalId(), localeId));
        } else {
            EventProvider.BUS.post(AdherenceSyncEvent.failed(person.getLocalId(), new CareAppException("Error while syncing the adherence for the id=" + person.getLocalId(), workThrowable), localeId));

        }
    }
}
