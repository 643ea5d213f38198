/*
 * Downloads a person's adherence events through BelovedModuleConnector. Post, put, the lifecycle
 * hooks and the error broadcasts are all empty overrides, so nothing is uploaded and event
 * reporting is left to AdherenceConnector. When the caller gives no date range, getEntity first
 * fills argument 24 with a default three-week range and then hands over to the base fetch. That
 * range is computed in the person's time zone.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.evvinex.caredroid.careapp.model.DateRangeQuery;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.AdherenceEventsApi;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;
import com.evvinex.caredroid.careapp.utils.SettingsUtils;
import com.evvinex.caredroid.utils.DateUtils;

import java.util.TimeZone;

import org.joda.time.DurationFieldType;
import org.joda.time.LocalDate;

public class AdherenceEventsConnector extends BelovedModuleConnector<Person, AdherenceEvent, AdherenceEventsApi> {

    public AdherenceEventsConnector() {
        super("com.evvinex.caredroid.careapp.service.sync.connectors.AdherenceEventsConnector", new AdherenceEventsApi(), "person_local_id", true);
    }

    /**
     * Takes the start of the current week from DateUtils in the given zone and steps back one
     * week. If the week starts on day D, this returns D minus 7 days.
     */
    public static LocalDate getDefaultStartQueryTime(TimeZone timeZone) {
        return DateUtils.getFirstDateOfWeek(System.currentTimeMillis(), timeZone).withFieldAdded(DurationFieldType.weeks(), -1).toLocalDate();
    }

    /**
     * Moves the same week start forward two weeks, so with start D it returns D plus 14 days.
     * Together with the default start, this spans three weeks.
     */
    public static LocalDate getDefaultEndQueryTime(TimeZone timeZone) {
        return DateUtils.getFirstDateOfWeek(System.currentTimeMillis(), timeZone).withFieldAdded(DurationFieldType.weeks(), 2).toLocalDate();
    }

    @Override
    public void broadcastPostException(Context context, Content content, Exception e, AdherenceEvent cachedResource) {
        // DO Nothing.
    }

    @Override
    public void broadcastPutException(Context context, Content content, Exception e, AdherenceEvent cachedResource) {
        // DO Nothing.
    }

    @Override
    public void getEntity(Context context, Content content, Session restSession, SyncParameters params, Person parent) {
        // Default to a date range from one week before to two weeks after the start of the current week...
        if (params.getArguments(24) == null) {
            // The person's time zone, not the device's, decides which day counts as the start of
            // the week.
            TimeZone timeZone = SettingsUtils.getPersonTimeZone(parent.getLocalId());
            LocalDate startInterval = getDefaultStartQueryTime(timeZone);
            LocalDate endInterval = getDefaultEndQueryTime(timeZone);
            // The range is written back into the params object, so it stays set for any later
            // reader of the same params.
            params.setArguments(24, DateRangeQuery.create(startInterval.toString(DateUtils.Y_M_D_FORMAT), endInterval.toString(DateUtils.Y_M_D_FORMAT)).serialize());
        }
        super.getEntity(context, content, restSession, params, parent);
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

    /**
     * The empty body means local adherence events are never sent to the server.
     */
    @Override
    public void postEntity(Context context, Content content, Session restSession, SyncParameters params, Person parent, AdherenceEvent adh) {
        // DO Nothing.
    }

    @Override
    public void putEntity(Context context, Content content, Session restSession, SyncParameters params, Person parent, AdherenceEvent adh) {
        // DO Nothing.
    }
}
