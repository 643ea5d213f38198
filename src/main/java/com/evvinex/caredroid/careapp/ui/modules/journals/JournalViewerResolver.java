/*
 * Resolves journal entries for the module viewer. It defines URI patterns for an entry and for a
 * comment under an entry, and fetches one entry from the server. getEntityFromServer issues a GET
 * on people/<person id>/journal_entries/<entity id> through HttpExecutor, with a JournalsHandler
 * bound to the person's local id. It then returns whatever getLocalEntity finds, so the result
 * depends on what that request stored locally.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.JournalApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewerResolver;

public class JournalViewerResolver extends SimpleModuleViewerResolver
{
	public static final Uri JOURNAL_URI;
	public static final Uri COMMENTS_URI;

	static
	{
		ModuleCiUri builder = new ModuleCiUri();
		builder.segment("people");
		builder.segment("*");
		builder.segment("journal");
		builder.segment("*");
		JOURNAL_URI = builder.build();

		builder = new ModuleCiUri();
		builder.segment("people");
		builder.segment("*");
		builder.segment("journal");
		builder.segment("*");
		builder.segment("comments");
		builder.segment("*");
		COMMENTS_URI = builder.build();
	}

	public JournalViewerResolver(Context context, ModuleConfig moduleConfig)
	{
		super(context, moduleConfig);
	}

	@Override
	public <T extends BaseCachedModel> T getEntityFromServer(Class<T> cacheClass, Session session, Person person, String entityId)
	{
		final SyncParameters range = SyncParameters.NO_PARAMS;
		final HttpRequest.Builder builder = HttpRequest.Builder.newUri();
		builder.mSession = session;
		builder.mMethod = HttpRequest.Method.GET;
		builder.append("people");
		builder.append(person.getId());
		builder.append("journal_entries");
		builder.append(entityId);
		// Path segments are appended in order; for example, person id p1 and entity id e9 give
		// people/p1/journal_entries/e9.
		final HttpRequest request = builder.build();
		request.setHandler(new JournalApi.JournalsHandler(person.getLocalId(), false));
		request.mPersonId = person.getId();
		HttpExecutor.getInstance().execute(request);

		new LinkedItems();

		// The returned entity is read from local storage, not from the HTTP response.
		return getLocalEntity(cacheClass, entityId);
	}

	@Override
	public boolean canFetchEntityFromServer()
	{
		return true;
	}

}
