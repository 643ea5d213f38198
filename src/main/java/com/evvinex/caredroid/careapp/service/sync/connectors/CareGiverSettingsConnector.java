/*
 * Syncs caregiver settings owned by a Person through the base connector and reports progress on
 * the event bus. Start, finish and failure events are keyed by the person's local id, failures
 * carrying a CareAppException that names the person. A rejected update that is a not-found server
 * error posts a "modification discarded" notice; create failures produce no broadcast.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import android.content.Context;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.CareGiverSettingsSyncEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.service.api.CareGiverSettingsApi;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;
import com.walmart.caredroid.R;

import app.helpers.AppHelper;

public class CareGiverSettingsConnector extends BelovedModuleConnector<Person, CareGiverSettings, CareGiverSettingsApi>
{

	public CareGiverSettingsConnector()
	{
		// Links settings to their Person via the "person_local_id" column.
		super("CareGiverSettingsConnector", new CareGiverSettingsApi(),
				"person_local_id", true);
	}

	@Override
	public void onStart(Person parentModel)
	{
		EventProvider.BUS.post(CareGiverSettingsSyncEvent.start(parentModel.getLocalId()));
	}

	@Override
	public void onFinish(Person parentModel)
	{
		EventProvider.BUS.post(CareGiverSettingsSyncEvent.finish(parentModel.getLocalId()));
	}

	@Override
	public void onFailed(Person parentModel, Exception e)
	{
		Person person = parentModel;
		// The message is the fixed prefix with the person appended by AppHelper; the original
		// exception is kept as the cause.
		EventProvider.BUS
				.post(CareGiverSettingsSyncEvent.failed(person.getLocalId(),
						new CareAppException(AppHelper.appendModel(person,
								AppHelper.newBuilder("Error while loading the caregiver settings for the id=")), e)));
	}

	/**
	 * Create failures are intentionally silent; nothing is posted.
	 */
	@Override
	public void broadcastPostException(Context context, Content content, Exception exception,
									   CareGiverSettings cachedModel)
	{
	}

	@Override
	public void broadcastPutException(Context context, Content content, Exception exception,
									  CareGiverSettings cachedModel)
	{
		// The notice is posted only when the exception is both a ServerException and a
		// NotFoundException; other update errors are ignored.
		if (exception instanceof ServerException && exception instanceof NotFoundException)
		{
			AppHelper.postEntityGone(context.getString(R.string.module_caregiver_sync_modification_discards),
					EventProvider.BUS);
		}
	}

}
