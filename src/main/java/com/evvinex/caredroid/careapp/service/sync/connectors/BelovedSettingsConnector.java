/*
 * Syncs each person's Settings record through BelovedModuleConnector with BelovedsSettingsApi,
 * keyed on person_local_id. The base class's lifecycle hooks become BelovedsSettingsSyncEvent
 * start, finish and failed posts for that person. Upload errors are reported only for updates: a
 * not-found answer to a put posts an EntityGoneEvent with a localized message. Errors from posting
 * new settings are ignored.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.EntityGoneEvent;
import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.BelovedsSettingsSyncEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.service.api.BelovedsSettingsApi;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;
import com.walmart.caredroid.R;

public class BelovedSettingsConnector extends BelovedModuleConnector<Person, Settings, BelovedsSettingsApi> {

    public BelovedSettingsConnector() {
        super("BelovedSettingsConnector", new BelovedsSettingsApi(), "person_local_id", true);
    }

    @Override
    public void broadcastPostException(Context context, Content content, Exception e, Settings cachedSettings) {
        // DO Nothing.
    }

    @Override
    public void broadcastPutException(Context context, Content content, Exception e, Settings cachedSettings) {
        if (e instanceof ServerException) {
            ServerException se = (ServerException) e;
            // Other server errors and any non-server exception produce no event here.
            if (se instanceof NotFoundException) {
                // The message text comes from the app's string resources, so it follows the device
                // language.
                String message = context.getString(R.string.module_settings_sync_modification_discards);
                EntityGoneEvent entityGoneEvent = EntityGoneEvent.create(message);
                EventProvider.BUS.post(entityGoneEvent);
            }
        }
    }

    @Override
    public void onFailed(Person person, Exception e) {
        // The original exception is wrapped as the cause, and the person's local id goes into the
        // message.
        EventProvider.BUS.post(BelovedsSettingsSyncEvent.failed(person.getLocalId(), new CareAppException("Error while loading the settings for the id=" + person.getLocalId(), e)));
    }

    @Override
    public void onFinish(Person person) {
        EventProvider.BUS.post(BelovedsSettingsSyncEvent.finish(person.getLocalId()));
    }

    @Override
    public void onStart(Person person) {
        EventProvider.BUS.post(BelovedsSettingsSyncEvent.start(person.getLocalId()));
    }
}
