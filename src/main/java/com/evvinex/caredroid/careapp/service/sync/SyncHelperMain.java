package com.evvinex.caredroid.careapp.service.sync;

import android.content.Context;
import android.content.SyncResult;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncMarker;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.SessionApi;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.service.sync.connectors.AchievementsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.AdherenceConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.BelovedHelperConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.BelovedSettingsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.BelovedsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.BelovedsInsuranceProvidersConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.CalendarEventsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.CareGiverSettingsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.ContactsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.FcmTokenConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.IdCardsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.InboxConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.InsurancePlanConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.InsuranceProvidersConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.JournalsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.MedicalProceduresConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.MedicationsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.NotesConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.NotificationsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.ProfilesConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.RecommendedTrackersConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.SampleRemindersConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.SamplesConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.ScansSessionConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.SettingsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.SharedWithConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.StreaksConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.TodosConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.TrackerSettingsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.UploadConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.community.CategoriesConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.community.CommunityNotificationsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.community.CommunityUserConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.community.PostsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.community.TopicsConnector;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Concrete implementation for main account sync calls
 */
public class SyncHelperMain extends SyncHelper {
	/**
	 * Lock for all class synchronization
	 */
	public final static Object sLock = new Object();

	/**
	 * HashTable of Sync Connectors (a connectors is a wrapper to perform specific
	 * Content API calls and process data)<br>
	 * <i>Notes: Keys of this map are static ints corresponding to the content types</i>
	 */
	public final static SyncConnectors sGeneralConnectors  = new SyncConnectors();
	/**
	 * HashTable of Sync Connectors (a connectors is a wrapper to perform specific
	 * Content API calls and process data)<br>
	 * In this case this contains the custom beloved Connectors, called for each beloved
	 * when one of the requested content types matches them.
	 * <i>Notes: Keys of this map are static ints corresponding to the content types</i>
	 */
	public final static SyncConnectors sCustomBelovedConnectors = new SyncConnectors();
	/**
	 * HashTable of Sync Connectors (a connectors is a wrapper to perform specific
	 * Content API calls and process data)<br>
	 * In this case this only contains the BELOVED Connectors.
	 * <i>Notes: Keys of this map are static ints corresponding to the content types</i>
	 */
	public final static SyncConnectors sBelovedsConnectors = new SyncConnectors();
	/**
	 * HashTable of Sync Connectors (a connectors is a wrapper to perform specific
	 * Content API calls and process data)<br>
	 * In this case this only contains the main user Connectors.
	 * <i>Notes: Keys of this map are static ints corresponding to the content types</i>
	 */
	public final static SyncConnectors sUserConnectors    = new SyncConnectors();
	/**
	 * HashTable of Sync Connectors (a connectors is a wrapper to perform specific
	 * Content API calls and process data)<br>
	 * In this case this only contains the Custom User Connectors.
	 * <i>Notes: Keys of this map are static ints corresponding to the content types</i>
	 */
	public final static SyncConnectors sCustomUserConnectors = new SyncConnectors();

	// Register the connectors, keyed by content type, in calling order
	static {
		// Connectors run in the order they are put here, because callConnectors walks the map in
		// insertion order. The general connectors run once per sync, before any per-beloved
		// connector.
		sGeneralConnectors.put(10, new SettingsConnector());
		sGeneralConnectors.put(14, new FcmTokenConnector());
		sGeneralConnectors.put(0, new BelovedsConnector());
		sGeneralConnectors.put(8, new BelovedHelperConnector());
		sGeneralConnectors.put(11, new NotificationsConnector());
		sGeneralConnectors.put(31, new InsuranceProvidersConnector());
		// Beloved connectors run in this order once for each person in the beloved list, so each
		// beloved's settings and profile sync before its content.
		sBelovedsConnectors.put(13, new CareGiverSettingsConnector());
		sBelovedsConnectors.put(15, new BelovedSettingsConnector());
		sBelovedsConnectors.put(9, new ProfilesConnector());
		sBelovedsConnectors.put(17, new ScansSessionConnector());
		sBelovedsConnectors.put(2, new MedicationsConnector());
		sBelovedsConnectors.put(24, new AdherenceConnector());
		sBelovedsConnectors.put(34, new StreaksConnector());
		sBelovedsConnectors.put(19, new IdCardsConnector());
		sBelovedsConnectors.put(37, new TrackerSettingsConnector());
		sBelovedsConnectors.put(20, new SamplesConnector());
		sBelovedsConnectors.put(22, new SampleRemindersConnector());
		sBelovedsConnectors.put(33, new RecommendedTrackersConnector());
		sBelovedsConnectors.put(1, new JournalsConnector());
		sBelovedsConnectors.put(4, new NotesConnector());
		sBelovedsConnectors.put(23, new InboxConnector());
		sBelovedsConnectors.put(3, new ContactsConnector());
		sBelovedsConnectors.put(12, new CalendarEventsConnector());
		sBelovedsConnectors.put(5, new TodosConnector());
		sBelovedsConnectors.put(6, new UploadConnector());
		sBelovedsConnectors.put(7, new SharedWithConnector());
		sBelovedsConnectors.put(30, new InsurancePlanConnector());
		sBelovedsConnectors.put(32, new BelovedsInsuranceProvidersConnector());
		sBelovedsConnectors.put(35, new AchievementsConnector());
		sBelovedsConnectors.put(36, new MedicalProceduresConnector());
		// The main user gets its own ProfilesConnector instance, keyed by the same content type 9
		// as the beloved one.
		sUserConnectors.put(9, new ProfilesConnector());
		// The community's categories, user, topics, posts and notifications of the main user, synced only when asked for.
		sCustomUserConnectors.put(25, new CategoriesConnector());
		sCustomUserConnectors.put(26, new CommunityUserConnector());
		sCustomUserConnectors.put(27, new TopicsConnector());
		sCustomUserConnectors.put(28, new PostsConnector());
		sCustomUserConnectors.put(29, new CommunityNotificationsConnector());
	}

	/**
	 * Add a connector to the list and try to match it with entities in entitiesContentTypes parameter.
	 * @param connectors list where to add connector if it match
	 * @param entityContentType the entity type which define if the connector should be added
	 * @param matches resulting list of connectors
	 */
	public static void matchConnector(SyncConnectors connectors, String entityContentType, SyncConnectors matches) {
		// A connector listing several matching entities is put again under the same key, so it
		// appears only once and keeps its first position in matches.
		for (Map.Entry<Integer, BaseConnector> connectorEntry : connectors.entrySet()) {
			String[] entities = connectorEntry.getValue().supportedEntities();
			// A connector with null supportedEntities can never be matched by entity.
			if (entities == null) {
				continue;
			}
			for (String entity : entities) {
				if (TextUtils.equals(entity, entityContentType)) {
					matches.put(connectorEntry.getKey(), connectorEntry.getValue());
				}
			}
		}
	}

	/**
	 * Get a list of ints matching entity string from ContentValues and Connectors
	 * @param entities the entities content types.
	 * @return int list, content types for entities
	 */
	public static List<Integer> matchEntitiesType(String[] entities) {
		// Iterate contents categorized
		SyncConnectors matches = new SyncConnectors();
		// Null entities give an empty list. User connectors are not searched here.
		if (entities != null) {
			for (String entity : entities) {
				matchConnector(sGeneralConnectors, entity, matches);
				matchConnector(sBelovedsConnectors, entity, matches);
				matchConnector(sCustomBelovedConnectors, entity, matches);
			}
		}
		// Convert content types to int list and return it;
		List<Integer> contentTypes = new ArrayList<Integer>();
		// Result order follows the order in which content types were first matched.
		for (Map.Entry<Integer, BaseConnector> entry : matches.entrySet()) {
			contentTypes.add(entry.getKey());
		}
		return contentTypes;
	}


	/**
	 * Set under sLock by cancel(), and read without the lock after each connector returns.
	 */
	public boolean mCancelled;
	public final Context mContext;
	public final Session mSession;
	public final SyncParameters mParameters;
	public final SyncResult mResult;
	public final SyncMarker mMarkers;

	/**
	 * Main user (the one logged in) for performing sync
	 */
	public final Person mSyncUser;

	/**
	 * Constructor
	 * @param context A valid context.
	 * @param session The current session for authentication
	 * @param parameters The parameters for the sync 
	 * @param result The sync result
	 * 
	 */
	public SyncHelperMain(Context context, Session session, SyncParameters parameters, SyncResult result) {
		mContext = context;
		mSession = session;
		mResult  = result;
		mCancelled = false;
		mParameters = parameters;
		// Markers are loaded once. Every later update mutates this same object and persists it
		// whole.
		mMarkers = getSyncMarker(context);
		// Get the main user
		mSyncUser = SessionApi.getSessionUser(mContext);
	}

	/**
	 * This method cancel the current synchronization
	 */
	@Override
	public void cancel() {
		// sLock is static, so cancel serializes with any other holder of the lock across all
		// instances.
		synchronized (sLock) {
			// Save the last sync markers
			updateSyncMarkers(mContext, mMarkers);
			mCancelled = true;
		}
	}

	
	@Override
	public void start() {
		try {

			// START SYNC
			SyncParameters.Strategy syncStrategy = mParameters.getStrategy();

			if (Log.isLoggable("CZSync", Log.DEBUG)) {
				Log.d("CZSync", "Synchronization strategy: " + syncStrategy);
				Log.d("CZSync", "Synchronization started");
			}
			// Start of sync
			long startTime = System.currentTimeMillis();
			if (Log.isLoggable("CZPerf", Log.DEBUG)) {
				Log.d("CZPerf", "Synchronization started at: " + startTime);
			}

			// Sync the main user, unless he is a beloved
			if (mSyncUser != null) {
				if (!mSyncUser.isBeloved()) {
					// User connectors use the person's local id as marker key. General connectors
					// below use the hash of the session person id instead.
					callConnectors(sUserConnectors, mSyncUser, mSyncUser.getLocalId());
				}
			}

			// Sync general connectors
			callConnectors(sGeneralConnectors, null, mSession.getPersonId().hashCode());

			// Check if the main User have custom content connectors
			if (mSyncUser != null) {
				boolean hasCustom = false;
				// An empty list or a first entry of -1 means "all types". In that case custom
				// connectors do not run; they run only when one of their types is requested
				// explicitly.
				if ((mParameters.getContentTypes().size() > 0) && (mParameters.getContentTypes().get(0) != -1)) {
					for (Integer contentType : mParameters.getContentTypes()) {
						if (sCustomUserConnectors.containsKey((int) contentType)) {
							hasCustom = true;
							break;
						}
					}
				}
				if (hasCustom) {
					callConnectors(sCustomUserConnectors, mSyncUser, mSyncUser.getLocalId());
				}
			}

			// Build beloved list

			LinkedList<Person> belovedsList = null;

			// Get the person list to update (this is the difference between different sync type:
			//    FULL => get all local beloveds
			//    PARTIAL => get the only desired person
			BaseDaoImpl<Person, Long> dao = Content.get().getBaseDao(Person.class);
			// Full strategies take every beloved that is not a draft, being edited, or new.
			if (mParameters.getStrategy().isFull()) {
				// Build where clause

				QueryBuilder<Person, Long> qb = dao.queryBuilder();
				qb.where().eq("is_beloved", true)
				.and().eq("is_draft", false)
				.and().eq("is_editing", false)
				.and().eq("is_new", false);
				// Query database
				List<Person> belovedList = dao.query(qb.prepare());
				// Safe clone byloved list
				belovedsList = new LinkedList<Person>(belovedList);


				if (Log.isLoggable("CZSync", Log.DEBUG)) {
					Log.d("CZSync", "Full synchronization");
				}

			} else if ((mParameters.getStrategy() == SyncParameters.Strategy.FULL_FOR_PERSON) || (mParameters.getStrategy() == SyncParameters.Strategy.FULL_FOR_PERSON_IF_NEEDED) || (mParameters.getStrategy() == SyncParameters.Strategy.PARTIAL_FOR_PERSON)) {
				// A person id of 0 leaves the list null, which aborts the sync below.
				long personId = mParameters.getPersonId();

				if (personId != 0L) {
					if (Log.isLoggable("CZSync", Log.DEBUG)) {
						Log.d("CZSync", "Partial synchronization: for person id:" + mParameters.getPersonId());
					}

					// Build where clause
					QueryBuilder<Person, Long> qb = dao.queryBuilder();
					qb.where().eq("is_beloved", true)
					.and().eq("_id", personId)
					.and().eq("is_draft", false)
					.and().eq("is_editing", false)
					.and().eq("is_new", false);

					// Query database
					List<Person> belovedList = dao.query(qb.prepare());
					// Safe clone byloved list
					belovedsList = new LinkedList<Person>(belovedList);

				}
			} else {
				// Not supported
				throw new Exception("Unknown synchronization strategy");
			}

			// The list is null only for a per-person strategy with person id 0. An empty query
			// result is not an error.
			if (belovedsList == null) {
				throw new SyncFatalException("Unable to get the person sync list. sync aborted");
			}

			int nPerson    = belovedsList.size();
			int nConnector = sBelovedsConnectors.size();
			int nRatio     = 0;
			if (nPerson > 0) {
				// Integer division, for example 100 / 2 persons / 20 connectors = 50 / 20 = 2.
				nRatio = Math.round(100 / nPerson / nConnector);
			}

			// Sync each beloved of the list
			if (nPerson > 0) {

				// Get the beloved for the main user (aka all users)
				for (Person beloved : belovedsList) {

					// The local id is the key for both the connector markers and the per-person
					// full-sync marker.
					long beloveCommonId = beloved.getLocalId();
					
					// Call default beloved content sync connectors
					callConnectors(sBelovedsConnectors, beloved, beloveCommonId);

					// Check if the one Beloved have custom content connectors
					boolean hasCustom = false;
					if ((mParameters.getContentTypes().size() > 0) && (mParameters.getContentTypes().get(0) != -1)) {
						for (Integer contentType : mParameters.getContentTypes()) {
							if (sCustomBelovedConnectors.containsKey((int) contentType)) {
								hasCustom = true;
								break;
							}
						}
					}
					if (hasCustom) {
						callConnectors(sCustomBelovedConnectors, beloved, beloveCommonId);
					}

					
					if (mCancelled) {
						return;
					}
					// Persisted after each person, so an interrupted sync keeps the people already
					// done.
					mMarkers.setLastFullSyncForPerson(beloveCommonId);
					updateSyncMarkers(mContext, mMarkers);

					if (Log.isLoggable("CZSync", Log.DEBUG)) {
						Log.d("CZSync", "Last full sync for person (" + beloveCommonId + "): markers=" + mMarkers);						
					}

					// One update is counted per person, not per connector.
					mResult.stats.numUpdates++;
			
				}
				
				// Update progress
				EventProvider.BUS.post( SyncEvent.progress( 0+ nRatio) );
			}
			
			if (Log.isLoggable("CZSync", Log.DEBUG)) {
				Log.d("CZSync", "Synchronization finished");
			}
			if (Log.isLoggable("CZPerf", Log.DEBUG)) {
				Log.d("CZPerf", "Synchronization finished in "
						+ (System.currentTimeMillis() - startTime) + "ms");
			}
			// Update sync markers in shared preferences
			if (syncStrategy.isFull() && !mCancelled){
				// Save full sync
				mMarkers.setLastFullSync();
				updateSyncMarkers(mContext, mMarkers);

				// On a full sync by the system, refresh the alerts schedule
				if(syncStrategy == SyncParameters.Strategy.FULL_BY_SYSTEM){
					// Only a full sync started by the system reschedules alerts; user-started full
					// syncs do not.
					AlertManager.get().schedule();
				}
			}
			
		} catch (Exception e) {
			// Propagate any error unchanged to the caller
			throw rethrow(e);
		}

	}


	/**
	 * Call a list of connectors to sync data
	 * @param connectors A list of connectors to call
	 * @param person The person to sync the connectors for, or null
	 * @param personId The id used for the connectors sync markers
	 */
	public final void callConnectors(LinkedHashMap<Integer, BaseConnector> connectors, Person person, long personId) {
		if (mCancelled) {
			return;
		}
		// Iteration follows insertion order, which fixes the connector calling order.
		for (final Map.Entry<Integer, BaseConnector> connectorEntry : connectors.entrySet()) {
			BaseConnector connector = connectorEntry.getValue();
			Integer connectorId = connectorEntry.getKey();
			// Logging out is checked before each connector and stops all remaining ones.
			if (!SessionController.getInstance().mIsLoggingOut) {

				// Check sync sub-strategy
				boolean doSync = true;
				boolean isLoggable = Log.isLoggable("CZSync", Log.DEBUG);
				// FULL_BY_USER_PREFETCH runs only the connectors that have mPrefetchRequired set.
				boolean isPartialPrefetch = mParameters.getStrategy() == SyncParameters.Strategy.FULL_BY_USER_PREFETCH;
				List<Integer> connectorsId = mParameters.getContentTypes();

				// Node name the connector
				String nodeName = connector.getClass().getSimpleName();

				// This condition checks if we need to update the prefetch only or not
				if (isPartialPrefetch && !connector.mPrefetchRequired) {
					if (isLoggable) {
						Log.d("CZSync", "Prefetch strategy: prefetch is not required for " + nodeName);
					}
					doSync = false;
				}

				// Check if some content types are set
				if (!doSync || (connectorsId.isEmpty() || (connectorsId.get(0) == -1))) {
					// Continue nothing more to check
				}
				// Check if the given content type should be updated
				else if (!connectorsId.contains((int)connectorId)) {
					// When explicit content types are given, connectors whose key is not listed
					// are skipped.
					if (isLoggable) {
						Log.d("CZSync", "Partial prefetch: sync not requested for " + nodeName);
					}
					doSync = false;
				}

				// If we don't need to update the current connector we stop the execution
				if (!doSync) {
					continue;
				}

				// Call connectors
				SyncParameters copy = new SyncParameters(mParameters);

				// The last sync time is only read for logging here. The connector receives its own
				// copy of the parameters.
				long last = mMarkers.getLastConnectorSync(connectorId, personId);
				if (Log.isLoggable("CZSync", Log.DEBUG)) {
					Log.d("CZSync", "Last " + connectorId + " sync for person (" + personId + "): lastUpdate= " + last);
				}


				// Go go go !!
				connector.sync(mContext, Content.get(), mSession, copy, person, mResult);
				// Cancellation is seen only after the running connector returns. A cancelled
				// connector's marker is not advanced.
				if (mCancelled) {
					// Finish the sub-sync loop, no need to continue
					EventProvider.BUS.post( SyncEvent.cancelled(mEnforceState) );
					break;
				} else {
					// Updates last sync markers by person for this connector
					mMarkers.setLastConnectorSync(connectorId, personId);

					// Commit changes
					updateSyncMarkers(mContext, mMarkers);

					// All good
					if (Log.isLoggable("CZSync", Log.DEBUG)) {
						Log.d("CZSync", connectorId + " sync for person (" + personId + "): markers=" + mMarkers);
					}
				}
			} else {
				// Logging out, stop calling the connectors
				break;
			}
		}
	}

	/**
	 * Rethrows the given throwable as is, so checked exceptions reach the caller without being wrapped
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is erased at runtime, so a checked exception is thrown without being declared
		// or wrapped. The return type only lets callers write "throw rethrow(e)".
		throw (T) thrown;
	}
	
}
