package com.evvinex.caredroid.careapp.service.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.SyncMarker;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.walmart.caredroid.R;

import java.util.Set;

/**
 * Service to handle Account sync. It instantiates the syncadapter and returns its
 * IBinder.
 */
public class SyncService extends Service {

	public static final String TAG = SyncService.class.getSimpleName();

	/**
	 * Bundle extra key that carries the serialized SyncParameters to the adapter.
	 */
	public static final String KEY_SYNC_PARAMETERS = Authorities.createKeyConst(TAG, "syncParameters");

	public static final Object sLock = new Object();

	/**
	 * A single adapter is shared process-wide. It is created once in onCreate under sLock and
	 * stays null until then.
	 */
	public static SyncAdapter sSyncAdapter = null;

	/**
	 * Cancel the sync running in background for the first account
	 * 
	 * @context The source of the call. Typically get from a Base Context
	 * @return true if there was a sync that was active and asked to be killed, false otherwise
	 */
	public static boolean cancelSync(Context context) {
		// Only the first account of the app's account type is considered.
		AccountManager am = AccountManager.get(context);
		String accountType = context.getString(R.string.cz_authority_account);
		String contentAuthority = context.getString(R.string.cz_authority_content);
		final Account[] accounts = am.getAccountsByType(accountType);

		// get the first account
		boolean isActive = false;
		if (accounts != null && accounts.length > 0) {
			final Account account = accounts[0];
			// Returns false when there is no account or no active sync for it.
			if (ContentResolver.isSyncActive(account, contentAuthority)) {
				ContentResolver.cancelSync(account, contentAuthority);
				isActive = true;
			}
		}
		return isActive;

	}

	/**
	 * Pass the given enforce state to the sync adapter, if any.
	 * @param state The enforce state.
	 */
	public static void enforceState(SyncAdapter.EnforceState state) {
		// Does nothing if the service has not created the adapter yet.
		if(sSyncAdapter!=null){
			sSyncAdapter.enforceState(state);
		}
	}
	
	/**
	 * Check if sync is active
	 * 
	 * @context The source of the call. Typically get from a Base Context
	 * @return true if a sync job was running, false otherwise
	 */
	public static boolean isSyncActive(Context context) {
		AccountManager am = AccountManager.get(context);
		String accountType = context.getString(R.string.cz_authority_account);
		String contentAuthority = context.getString(R.string.cz_authority_content);
		final Account[] accounts = am.getAccountsByType(accountType);

		// get the first account
		boolean isActive = false;
		if (accounts != null && accounts.length > 0) {
			final Account account = accounts[0];
			isActive = ContentResolver.isSyncActive(account, contentAuthority);
		}
		return isActive;
	}

	/**
	 * This method let us know if the sync adapter is running.
	 * 
	 * @return true if the sync adapter is running, false otherwise.
	 */
	public static boolean isSyncing() {
		// Returns false before the service has been created.
		if (sSyncAdapter != null) {
			return sSyncAdapter.isSyncing();
		}
		return false;
	}

	/**
	 * Launch a manual sync with given parameters. If the sync adapter is already syncing, the parameters are
	 * queued on it, otherwise the sync is requested. It is advised to use one of specialized sync methods.
	 * 
	 * @context The source of the call. Typically get from a Base Context
	 * @parameters The sync parameters or null
	 */
	public static void manualSync(Context context, SyncParameters parameters) {
		AccountManager am = AccountManager.get(context);
		String accountType = context.getString(R.string.cz_authority_account);
		String contentAuthority = context.getString(R.string.cz_authority_content);
		final Account[] accounts = am.getAccountsByType(accountType);
		
		// get the first account
		if (accounts.length > 0) {
			// Nothing is requested when no account of this type exists.
			Account account = accounts[0];

			/*
			 * Request the sync for the default account, authority and manual sync settings
			 */
			Bundle bundle = new Bundle();
			// Manual and expedited extras ask the framework to run now, bypassing the sync
			// settings and the backoff.
			bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
			bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

			if (parameters != null) {
				// With null parameters no key is added, and the adapter receives only the manual
				// extras.
				bundle.putString(KEY_SYNC_PARAMETERS, parameters.serialize());
			}
			if (Log.isLoggable("CZDebug", Log.DEBUG)) {
				Log.d("CZDebug", "Sync request asked by user");
			}

			// Request sync
			if (sSyncAdapter != null && sSyncAdapter.isSyncing()) {
				// Already syncing: queue the parameters on the running adapter
				sSyncAdapter.queueForSync(parameters);
			} else {
				// Request sync
				ContentResolver.requestSync(account, contentAuthority, bundle);
			}

		}
	}

	/**
	 * Request a partial sync of the pending content types of the given person, or, when the person has
	 * no local id, a full sync if the last full sync is missing or too old.
	 *
	 * @param context a Context
	 * @param person the {@link Person} to sync
	 * @return true if a sync was requested, false otherwise
	 */
	public static boolean requestSyncPendingContentTypesForPersonOrEveryone(Context context, Person person) {
		boolean isSyncRequired;
		SyncParameters syncParameters = new SyncParameters();
		// A local id of -1 selects the full-sync branch instead of the per-person one.
		long serverVersion = person.getLocalId();
		if (serverVersion != -1L) {
			// Requesting a per-person synchronization
			Set<Integer> pendingContentTypes = SyncHelper.pendingContentTypesRequiringSync(context, person);
			// An empty pending set means no sync is requested, though the parameters are still
			// built.
			isSyncRequired = !pendingContentTypes.isEmpty();
			syncParameters.setStrategy(SyncParameters.Strategy.PARTIAL_FOR_PERSON);
			syncParameters.setContentTypes(pendingContentTypes.toArray(new Integer[0]));
			syncParameters.setPersonId(serverVersion);
		} else {
			isSyncRequired = false;
			SyncMarker syncMarker = SyncHelper.getSyncMarker(context);
			if (syncMarker != null) {
				long timestamp = System.currentTimeMillis();
				// 29100 s is 8 h 5 min; a missing marker or a non-positive last full sync also
				// forces a sync.
				long lastFullSync = syncMarker.getLastFullSync();
				if (lastFullSync <= 0) {
					isSyncRequired = true;
				} else if ((timestamp - lastFullSync) / 1000 >= 29100L) {
					// if about 8 hours have passed, we need to sync
					isSyncRequired = true;
				}
			} else {
				isSyncRequired = true;
			}
			if (isSyncRequired) {
				// A sync is needed
				Log.isLoggable("CZSync", Log.DEBUG);
			} else {
				// Too early for sync
				Log.isLoggable("CZSync", Log.DEBUG);
			}
			// Markers are logged only at VERBOSE level.
			if (Log.isLoggable("CZSync", Log.VERBOSE)) {
				Log.d("CZSync", "Synchronization markers: " + syncMarker);
			}
			syncParameters.setStrategy(SyncParameters.Strategy.FULL_BY_USER);
		}

		if (isSyncRequired) {
			manualSync(context, syncParameters);
		}
		return isSyncRequired;
	}

	public static void syncFull(Context context) {
		manualSync(context, new SyncParameters(SyncParameters.Strategy.FULL_BY_USER));
	}

	/**
	 * Run a manual full synchronization for the given content item types
	 *
	 * @context The source of the call. Typically get from a Base Context
	 * @param contentTypes the content types to sync
	 * @param arguments a single argument that will be attached to given sync job
	 *
	 */
	public static void syncFullForContentWithArguments(Context context,
													   SyncParameters.Argument arguments,
													   Integer... contentTypes) {

		SyncParameters params = new SyncParameters(SyncParameters.Strategy.FULL_FOR_CONTENT);
		params.setContentTypes(contentTypes);
		params.setArguments(arguments);
		manualSync(context, params);
	}

	/**
	 * Run a manual synchronization for a person, given his local id. Nothing is done if the id is 0.
	 *
	 * @context The source of the call. Typically get from a Base Context
	 * @param id the local id of the beloved to sync
	 */
	public static void syncFullForPerson(Context context, long id) {
		// Id 0 is ignored, matching the check in SyncHelperMain that aborts per-person syncs with
		// id 0.
		if (id != 0L) {
			SyncParameters params = new SyncParameters(SyncParameters.Strategy.FULL_FOR_PERSON);
			params.setPersonId(id);
			manualSync(context, params);
		}
	}

	/**
	 * Run a manual synchronization for content item type and given beloved local id. Nothing is done if the id is 0.
	 *
	 * @context The source of the call. Typically get from a Base Context
	 * @param id the local id of the beloved to sync
	 * @param contentTypes the content types to sync
	 */
	public static void syncPartialForPerson(Context context,
											long id,
											Integer... contentTypes) {
		// Id 0 is ignored, so no request is made.
		if (id != 0L) {
			SyncParameters params = new SyncParameters(SyncParameters.Strategy.PARTIAL_FOR_PERSON);
			params.setPersonId(id);
			params.setContentTypes(contentTypes);
			manualSync(context, params);
		}
	}

	/**
	 * Run a manual synchronization for content item type and given beloved local id. Nothing is done if the id is 0.
	 *
	 * @context The source of the call. Typically get from a Base Context
	 * @param id the local id of the beloved to sync
	 * @param contentType the content category
	 * @param argument a single argument that will be attached to given sync job
	 */
	public static void syncPartialForPersonWithArguments(Context context,
														 long id,
														 int contentType,
														 SyncParameters.Argument argument) {
		if (id != 0L) {
			SyncParameters params = new SyncParameters(SyncParameters.Strategy.PARTIAL_FOR_PERSON);
			params.setPersonId(id);
			params.setContentTypes(contentType);
			params.setArguments(argument);
			manualSync(context, params);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {

		IBinder ret = null;
		// Depends on onCreate having set sSyncAdapter. The service lifecycle runs onCreate before
		// onBind.
		ret = sSyncAdapter.getSyncAdapterBinder();

		return ret;
	}

	@Override
	public void onCreate() {
		synchronized (sLock) {
			if (sSyncAdapter == null) {
				// The application context is used, so the shared static adapter does not hold this
				// service instance.
				sSyncAdapter = new SyncAdapter(getApplicationContext(), true);
			}
		}
	}

}
