/*
 * Runs one settings sync pass in three steps, each in its own try block so that a failure in one
 * does not stop the next. It first pushes the cached singleton Settings row when it is dirty,
 * then, on a full sync, compares the device time zone with the one stored in Metadata, and finally
 * fetches the server settings. A start and a finish UserAccountSettingsSyncEvent bracket the pass,
 * with a failed event for each CareDroidException caught. updateTimeZone sends the new zone and
 * only then saves it locally.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.content.SyncResult;

import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.UserAccountSettingsSyncEvent;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.SettingsDao;
import com.evvinex.caredroid.careapp.service.api.UserAccountSettingsApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseModuleConnector;
import com.evvinex.caredroid.careapp.utils.SettingsUtils;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.TimeZone;
import lombok.SneakyThrows;

/**
 * A connector to sync the user account settings and the device time zone.
 */

public class SettingsConnector extends BaseConnector {

    /**
     * medications and setting are the entity names this connector returns from supportedEntities.
     */
    public static final String[] SUPPORTED_ENTITIES = new String[]{"medications", "setting"};

    /**
     * One API instance, created in the constructor, serves both the cached settings PUT and the
     * time zone PUT.
     */
    public UserAccountSettingsApi mApi;

    public SettingsConnector() {
        super(true);
        mApi = new UserAccountSettingsApi();
    }

    @Override
    public String[] supportedEntities() {
        return SUPPORTED_ENTITIES;
    }

    @Override
    @SneakyThrows
    public void sync(Context context, Content content, Session session, SyncParameters parameters, Object argument, SyncResult syncResult) {
        // The start event is posted before any work. The finish event at the end of the method
        // still comes after all three steps, even when they fail.
        EventProvider.BUS.post(UserAccountSettingsSyncEvent.start());

        Settings cachedSetting = null;
        try {
            // Settings are stored as a single row whose id is the literal singleton.
            cachedSetting = OrmLiteUtils.query(
                    (SettingsDao) content.getBaseDao(Settings.class),
                    "id",
                    "singleton");

            // Only a locally changed row is pushed, so a missing row or a clean row skips the PUT.
            if (cachedSetting != null && cachedSetting.isDirty()) {
                mApi.put(session, cachedSetting);
            }

        } catch (Exception exception) {
            if (exception instanceof ServerException) {
                // On a server error the failure is recorded on the cached settings row through
                // ContentProcessor.
                ContentProcessor.updateRestStatus(content, Settings.class, cachedSetting, exception, 1);
            }

            if (exception instanceof CareDroidException) {
                EventProvider.BUS.post(UserAccountSettingsSyncEvent.failed((CareDroidException) exception));
            }

            // Every failure in this step is logged and the method moves on, so a failed push does
            // not block the time zone step or the fetch.
            BaseModuleConnector.Companion.debugSyncException(exception);
        }

        try {
            // The time zone check runs only when the sync strategy is full.
            if (parameters.getStrategy().isFull()) {
                SettingsUtils.updateTimeZone();
                // SettingsUtils.updateTimeZone is called before the default zone id is read. That
                // id is then compared with the stored Metadata row of type timezone.
                String timeZone = TimeZone.getDefault().getID();
                final QueryBuilder<Metadata, Long> queryBuilder = content.getBaseDao(Metadata.class).queryBuilder();
                queryBuilder.where().eq("type", "timezone");
                Metadata metadataLocalTimeZone = content.getBaseDao(Metadata.class).queryForFirst(queryBuilder.prepare());

                // All three branches call updateTimeZone: when there is no stored row, when the
                // row has a null value, or when the stored id differs from the device id. For
                // example, a stored UTC with a device zone of Europe/Berlin sends Europe/Berlin,
                // while an equal id sends nothing.
                if (metadataLocalTimeZone == null) {
                    updateTimeZone(context, content, session, parameters, timeZone, metadataLocalTimeZone);
                } else if (metadataLocalTimeZone.getValue() == null) {
                    updateTimeZone(context, content, session, parameters, timeZone, metadataLocalTimeZone);
                } else if (!timeZone.equals(metadataLocalTimeZone.getValue())) {
                    updateTimeZone(context, content, session, parameters, timeZone, metadataLocalTimeZone);
                }
            }
        } catch (Exception exception) {
            if (exception instanceof CareDroidException) {
                EventProvider.BUS.post(UserAccountSettingsSyncEvent.failed((CareDroidException) exception));
            }

            BaseModuleConnector.Companion.debugSyncException(exception);
        }

        try {
            // Fetch the current settings from the server
            HttpRequest.Builder requestBuilder = HttpRequest.Builder.newUri();
            // The GET request is built by hand from the session and the path settings. Its
            // response is processed by SettingsHandler, not by this method.
            requestBuilder.mSession = session;
            requestBuilder.mMethod = HttpRequest.Method.GET;
            requestBuilder.append("settings");
            HttpRequest request = requestBuilder.build();
            request.setHandler(new UserAccountSettingsApi.SettingsHandler());
            HttpExecutor.getInstance().execute(request);
        } catch (Exception exception) {
            // Only a CareDroidException produces a failed event here, and unlike the earlier steps
            // nothing is logged. The finish event still follows.
            if (exception instanceof CareDroidException) {
                EventProvider.BUS.post(UserAccountSettingsSyncEvent.failed((CareDroidException) exception));
            }
        }
        EventProvider.BUS.post(UserAccountSettingsSyncEvent.finish());
    }

    /**
     * The local record is saved only after the request succeeds, so a failed PUT is retried on
     * the next full sync.
     */
    public final void updateTimeZone(Context context, Content content, Session session, SyncParameters syncParameters, String timeZone, Metadata metadatLocalTimeZone) {
        // A missing row is created here, so the createOrUpdate below inserts it; an existing row
        // is updated in place.
        if (metadatLocalTimeZone == null) {
            metadatLocalTimeZone = Metadata.create();
        }
        metadatLocalTimeZone.setType("timezone");
        metadatLocalTimeZone.setValue(timeZone);

        // A new Settings object carrying only the time zone is sent, rather than the cached
        // singleton row.
        Settings cachedSetting = Settings.create();
        cachedSetting.setTimeZone(timeZone);
        mApi.put(session, cachedSetting);
        content.getBaseDao(Metadata.class).createOrUpdate(metadatLocalTimeZone);
    }

}
