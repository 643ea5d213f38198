/*
 * Syncs a Person's insurance ID cards, posting start, finish and failure events keyed by the
 * person's local id. Uploading a card is tied to the scanner: postEntity looks up the
 * ScanSessionTransfer whose scan session id matches the card's client session id and sends the
 * card only once that transfer is finished, then deletes the scan session. Cards without a
 * finished transfer are left unsent. A not-found error on update posts a "modification discarded"
 * notice.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.CardsSyncEvent;
import com.evvinex.caredroid.careapp.model.IdCard;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.ScanSessionTransfer;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.ScanSessionTransferDao;
import com.evvinex.caredroid.careapp.service.api.IdCardsApi;
import com.evvinex.caredroid.careapp.service.api.InsurancePlanApi;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.walmart.caredroid.R;

import app.helpers.AppHelper;
import lombok.SneakyThrows;

public class IdCardsConnector extends BelovedModuleConnector<Person, IdCard, IdCardsApi>
{

    public IdCardsConnector()
    {
        // Links cards to their Person via the "person_local_id" column.
        super("IdCardsConnector", new IdCardsApi(), "person_local_id", false);
        // Touches the insurance plan API's companion so that the class is initialized
        Object companion = InsurancePlanApi.Companion;
    }

    @Override
    public void onStart(Person parentModel)
    {
		EventProvider.BUS.post(CardsSyncEvent.start(parentModel.getLocalId()));
    }

    @Override
    public void onFinish(Person parentModel)
    {
		EventProvider.BUS.post(CardsSyncEvent.finish(parentModel.getLocalId()));
    }

    @Override
    public void onFailed(Person parentModel, Exception e)
    {
        Person person = parentModel;
        // The failure event wraps the cause in a CareAppException whose message names the person.
        EventProvider.BUS.post(CardsSyncEvent.failed(person.getLocalId(),
				new CareAppException(AppHelper.appendModel(person,
						AppHelper.newBuilder("Error while loading the insurance cards for the id=")), e)));
    }

	/**
	 * Replaces the base create entirely; the card is sent straight through the api field rather
	 * than through super.postEntity.
	 */
	@Override
	@SneakyThrows
	public void postEntity(Context context, Content content, Session session, SyncParameters syncParameters,
						   Person parentModel, IdCard cachedModel)
	{
		Person person = parentModel;
		IdCard card = cachedModel;
		String clientSessionId = card.mClientSessionId;
		ScanSessionTransferDao scanSessionTransferDao = (ScanSessionTransferDao) Content.get()
				.getBaseDao(ScanSessionTransfer.class);
		QueryBuilder queryBuilder = scanSessionTransferDao.queryBuilder();
		// Matches the transfer row whose scan_session_id equals the card's client session id; the
		// first match is used.
		queryBuilder.where().eq("scan_session_id", clientSessionId);
		ScanSessionTransfer scanSessionTransfer = scanSessionTransferDao
				.queryForFirst(queryBuilder.prepare());
		// With no matching transfer, or one not yet in STATE_FINISHED, nothing is sent and the
		// card stays in the cache for a later pass.
		if (scanSessionTransfer != null)
		{
			long state = scanSessionTransfer.mState;
			if (state == ScanSessionTransfer.STATE_FINISHED)
			{
				// Sends with SyncParameters.NO_PARAMS, ignoring the parameters passed to this
				// method, and only then deletes the scan session, so a failing post leaves the
				// session in place.
				api.post(context, session, SyncParameters.NO_PARAMS, person, card);
				ScanSessionManager.get(context).deleteSession(card.mClientSessionId);
			}
		}
	}

	@Override
    public void broadcastPutException(Context context, Content content, Exception exception, IdCard cachedModel)
    {
        // Unlike the other connectors, any NotFoundException triggers the notice, whether or not
        // it is also a ServerException.
        if (exception instanceof NotFoundException)
        {
			AppHelper.postEntityGone(
					context.getString(R.string.module_insurance_cards_sync_modification_discards),
					EventProvider.BUS);
        }
    }

    /**
     * Create failures are ignored here.
     */
    @Override
    public void broadcastPostException(Context context, Content content, Exception e, IdCard cachedModel)
    {

    }
}
