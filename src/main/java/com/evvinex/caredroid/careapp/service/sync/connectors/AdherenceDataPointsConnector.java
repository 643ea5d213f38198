/*
 * Uploads a person's adherence data points through BelovedModuleConnector. Points without a server
 * id are posted as new, and points with one are put as updates. Fetching, the lifecycle hooks and
 * the error broadcasts are all empty overrides, so event reporting is left to AdherenceConnector,
 * which runs this connector.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.AdherenceDataPointsApi;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;

public class AdherenceDataPointsConnector extends BelovedModuleConnector<Person, AdherenceDataPoint, AdherenceDataPointsApi> {

    public AdherenceDataPointsConnector() {
        super("com.evvinex.caredroid.careapp.service.sync.connectors.AdherenceDataPointsConnector", new AdherenceDataPointsApi(), "person_local_id", false);
    }

    @Override
    public void broadcastPostException(Context context, Content content, Exception e, AdherenceDataPoint cachedAdherenceDataPoint) {
        // DO Nothing.
    }

    @Override
    public void broadcastPutException(Context context, Content content, Exception e, AdherenceDataPoint cachedAdherenceDataPoint) {
        // DO Nothing.
    }

    /**
     * The empty override keeps the base class's getEntity from running, so this connector never
     * downloads data points.
     */
    @Override
    public void getEntity(Context context, Content content, Session restSession, SyncParameters params, Person parent) {
        // DO Nothing.
    }

    @Override
    public void onFailed(Person person, Exception e) {
        // DO Nothing.
    }

    @Override
    public void onFinish(Person person) {
        // DO Nothing.
    }

    @Override
    public void onStart(Person person) {
        // DO Nothing.
    }

    @Override
    public void postEntity(Context context, Content content, Session restSession, SyncParameters params, Person parent, AdherenceDataPoint adh) {
        // TextUtils.isEmpty is true for a null or zero-length id, so only points that have no
        // server id reach the base post. A point that already has an id is left to putEntity.
        if (TextUtils.isEmpty(adh.getId())) {
            super.postEntity(context, content, restSession, params, parent, adh);
        }
    }

    @Override
    public void putEntity(Context context, Content content, Session restSession, SyncParameters params, Person parent, AdherenceDataPoint adh) {
        // This is the mirror check: an update is sent only for a point that already carries a
        // server id, so a single point never passes both the post check and the put check.
        if (!TextUtils.isEmpty(adh.getId())) {
            super.putEntity(context, content, restSession, params, parent, adh);
        }
    }
}
