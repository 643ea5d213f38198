/*
 * Looks up the newest non-deleted insurance, driver's licence and photo ID cards of one person,
 * whose id is parsed from the module URI. The constructor resolves label strings and label filters
 * through the CardsResolver. run then issues three queries on the IdCard table and stores the
 * results in public fields for callers to read afterwards. For a found card whose id is empty, run
 * also loads its scan session and the ScanSessionTransfer row keyed by the card's client session
 * id.
 */
package com.evvinex.caredroid.careapp.ui.common;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.IdCard;
import com.evvinex.caredroid.careapp.model.ScanSessionTransfer;
import com.evvinex.caredroid.careapp.model.dao.IdCardDao;
import com.evvinex.caredroid.careapp.model.dao.ScanSessionTransferDao;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.CardsResolver;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;
import com.evvinex.caredroid.utils.ListProcessor;
import com.evvinex.caredroid.utils.RunnableExt;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

public final class CardLoader implements RunnableExt
{
	public final Uri								mUri;

	public final Content							mContent;
	public final ScanSessionManager					mScanSessionManager;

	/**
	 * Person whose cards are queried; set once in the constructor from the URI.
	 */
	public long										mPersonLocalId;
	/**
	 * Labels of the health and medicare types; the insurance query matches a card whose label is
	 * either one.
	 */
	public List<String>								mInsuranceCardLabels;
	public List<String>								mPhotoIdLables;

	public CardsResolver							mCardsResolver;

	public ListProcessor.ListFilter<IdCard>			mHealthCardFilter;
	public ListProcessor.ListFilter<IdCard>			mMedicareCardFilter;

	/**
	 * The result fields below stay null until run fills them, and stay null when no matching card
	 * exists.
	 */
	public IdCard									mInsuranceCard;
	public IdCard									mDriversCard;
	public IdCard									mHealthCard;
	public IdCard									mMedicareCard;
	public IdCard									mPhotoIdCard;

	/**
	 * Transfer rows for the cards above, set only when the matching card exists and has an empty
	 * id.
	 */
	public ScanSessionTransfer						mInsuranceCardScansSession;
	public ScanSessionTransfer						mDriversCardScansSession;
	public ScanSessionTransfer						mPhotoIdCardScansSession;

	public String									mDriversCardLabel;

	public CardLoader(Context context, Uri uri, CardsResolver cardsResolver)
	{
		mUri = uri;
		mContent = Content.get();
		mScanSessionManager = ScanSessionManager.get(context);
		mPersonLocalId = ModuleUri.getPersonId(mUri);
		mCardsResolver = cardsResolver;

		// Single quotes are doubled for use in the query
		mDriversCardLabel = mCardsResolver.getLabel(CardsResolver.CARD_TYPE_DRIVER_LICENSE).replace("'", "''");

		mInsuranceCardLabels = new ArrayList<String>();
		mInsuranceCardLabels.add(mCardsResolver.getLabel(CardsResolver.CARD_TYPE_HEALTH));
		mInsuranceCardLabels.add(mCardsResolver.getLabel(CardsResolver.CARD_TYPE_MEDICARE));

		mPhotoIdLables = new ArrayList<String>();
		mPhotoIdLables.add(mCardsResolver.getLabel(CardsResolver.CARD_TYPE_PHOTO_ID));

		// Keeps cards whose label maps back to the health type through mLabelsMap; a card with a
		// label missing from the map gets a null lookup and is dropped.
		mHealthCardFilter = new ListProcessor.ListFilter<IdCard>()
			{
				@Override
				public boolean keep(IdCard card)
				{
					return CardsResolver.CARD_TYPE_HEALTH.equals(mCardsResolver.mLabelsMap.get(card.mLabel));
				}
			};

		mMedicareCardFilter = new ListProcessor.ListFilter<IdCard>()
			{
				@Override
				public boolean keep(IdCard card)
				{
					return CardsResolver.CARD_TYPE_MEDICARE.equals(mCardsResolver.mLabelsMap.get(card.mLabel));
				}
			};
	}

	/**
	 * Loads a scan session by client session id; any failure is reported and turns into a null
	 * result instead of an exception.
	 */
	public final ScanSession getScanSession(String clientSessionId)
	{
		ScanSession scanSession = null;
		try
		{
			scanSession = ScanSession.load(mScanSessionManager, clientSessionId);
		}
		catch (Exception e)
		{
			CareDroidBugReport.report("Failed to get scan session", e);
		}

		return scanSession;
	}

	/**
	 * Returns the first ScanSessionTransfer whose scan_session_id equals the given id, or null
	 * when none matches or the query throws, after reporting the error.
	 */
	public final ScanSessionTransfer getScansSession(String clientSessionId)
	{
		ScanSessionTransfer scansSession = null;
		try
		{
			ScanSessionTransferDao scanSessionsDao = (ScanSessionTransferDao) Content.get().getBaseDao(ScanSessionTransfer.class);
			QueryBuilder<ScanSessionTransfer, Long> scanSessionsQueryBuilder = scanSessionsDao.queryBuilder();
			Where<ScanSessionTransfer, Long> scanSessionsWhere = scanSessionsQueryBuilder.where();
			scanSessionsWhere.eq("scan_session_id", clientSessionId);
			scansSession = scanSessionsDao.queryForFirst(scanSessionsQueryBuilder.prepare());
		}
		catch (Exception e)
		{
			CareDroidBugReport.report("Failed to get scans session", e);
		}

		return scansSession;
	}

	/**
	 * Lombok's SneakyThrows lets the checked SQL exceptions of the queries leave run without a
	 * throws clause, so a failed query stops the remaining lookups.
	 */
	@Override
	@SneakyThrows
	public void run()
	{
		IdCardDao dao = (IdCardDao) mContent.getBaseDao(IdCard.class);
		QueryBuilder<IdCard, Long> builder = dao.queryBuilder();

		// Ordering by created_at descending makes the first row the newest card.
		Where<IdCard, Long> wherePart = builder.orderBy("created_at", false).where();
		wherePart.in("label", mInsuranceCardLabels);
		wherePart.and();
		wherePart.eq("person_local_id", mPersonLocalId);
		wherePart.and();
		wherePart.eq("is_deleted", false);

		List<IdCard> results = dao.query(builder.prepare());
		// The insurance card is the newest of both labels, and the two filters split the same
		// newest-first list: rows medicare (newest) then health give mInsuranceCard and
		// mMedicareCard the medicare row and mHealthCard the health row.
		mInsuranceCard = results.isEmpty() ? null : results.get(0);
		mHealthCard = ListProcessor.on(results).first(mHealthCardFilter);
		mMedicareCard = ListProcessor.on(results).first(mMedicareCardFilter);

		// An empty id is the only case in which the scan session records are looked up.
		if ( mInsuranceCard != null && TextUtils.isEmpty(mInsuranceCard.getId()) )
		{
			getScanSession(mInsuranceCard.mClientSessionId);
			mInsuranceCardScansSession = getScansSession(mInsuranceCard.mClientSessionId);
		}

		// reset clears the previous where clause and ordering so the reused builder starts each
		// query fresh; without it the conditions would pile up.
		builder.reset();
		wherePart = builder.orderBy("created_at", false).where();
		// Matched by equality against the single driver's licence label, unlike the IN lists of
		// the other two queries.
		wherePart.eq("label", mDriversCardLabel);
		wherePart.and();
		wherePart.eq("person_local_id", mPersonLocalId);
		wherePart.and();
		wherePart.eq("is_deleted", false);

		mDriversCard = dao.queryForFirst(builder.prepare());

		if ( mDriversCard != null && TextUtils.isEmpty(mDriversCard.getId()) )
		{
			getScanSession(mDriversCard.mClientSessionId);
			mDriversCardScansSession = getScansSession(mDriversCard.mClientSessionId);
		}

		builder.reset();
		wherePart = builder.orderBy("created_at", false).where();
		wherePart.in("label", mPhotoIdLables);
		wherePart.and();
		wherePart.eq("person_local_id", mPersonLocalId);
		wherePart.and();
		wherePart.eq("is_deleted", false);

		// Only the newest photo ID card is needed, so queryForFirst replaces the full list query
		// used for insurance cards.
		mPhotoIdCard = dao.queryForFirst(builder.prepare());

		if ( mPhotoIdCard != null && TextUtils.isEmpty(mPhotoIdCard.getId()) )
		{
			getScanSession(mPhotoIdCard.mClientSessionId);
			mPhotoIdCardScansSession = getScansSession(mPhotoIdCard.mClientSessionId);
		}
	}

}
