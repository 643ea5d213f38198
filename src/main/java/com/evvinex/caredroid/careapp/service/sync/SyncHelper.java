/*
 * Base for the sync helpers. It holds the enforce state that SyncAdapter sets during a run, plus
 * static utilities for the sync marker, which is stored serialized in the account's user data.
 * getSyncMarker reads the marker, updateSyncMarkers writes it, and
 * pendingContentTypesRequiringSync uses it to find content types not synced within the default
 * interval. Subclasses supply start and cancel.
 */
package com.evvinex.caredroid.careapp.service.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidAuthorities;
import com.evvinex.caredroid.careapp.content.ContentType;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.SyncMarker;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Utility class to handle the synchronization
 */
public abstract class SyncHelper
{
	/**
	 * lock used when reading the sync marker
	 */
	public static final Object sLock = new Object();

	/**
	 * State to set to this sync
	 */
	public SyncAdapter.EnforceState mEnforceState = SyncAdapter.EnforceState.ENFORCE_NO_STATE;

	/**
	 * Insertion-ordered map from integer keys to connectors, so iteration follows the order in
	 * which entries were added.
	 */
	@SuppressWarnings("serial")
	public static final class SyncConnectors extends LinkedHashMap<Integer, BaseConnector>
	{

	}

	public static SyncMarker getSyncMarker(Context context)
	{
		// With no account, or no stored string, an empty SyncMarker is returned rather than null.
		synchronized (sLock)
		{
			SyncMarker marker = new SyncMarker();
			Account account = AccountServiceHelper.getAccount(context);
			if (account != null)
			{
				AccountManager am = AccountManager.get(context);
				String syncMarkerStr = am.getUserData(account, CareDroidAuthorities.ACCOUNT_SYNC_MARKER_KEY);
				if (TextUtils.isEmpty(syncMarkerStr))
				{
					marker = new SyncMarker();
				}
				else
				{
					marker = SyncMarker.deserialize(syncMarkerStr);
				}
			}
			return marker;
		}
	}

	public static Set<Integer> pendingContentTypesRequiringSync(Context context, Person person)
	{

		// Starts from every content type and removes the recently synced ones, so a marker with no
		// connector entries leaves every type pending.
		final Set<Integer> pendingTypes = new HashSet<Integer>(ContentType.ALL_CONTENT_TYPES);
		final long now = System.currentTimeMillis();
		final SyncMarker syncMarker = getSyncMarker(context);
		if (syncMarker != null)
		{
			for (SyncMarker.ConnectorMarker connectorMarker : syncMarker.getLastSyncedConnectorMarkers())
			{
				int contentType = connectorMarker.mType;
				long last1 = syncMarker.getLastSyncForConnectorMarker(connectorMarker, person.getLocalId());
				// A connector may be recorded under the person's local id or under the hash of the
				// remote id, and the later of the two timestamps counts.
				long last2 = syncMarker.getLastSyncForConnectorMarker(connectorMarker, person.getId().hashCode());
				long last = Math.max(last1, last2);

				if (last > 0)
				{
					// Example: a type synced 3 hours ago gives 10800 s, which is under 29100, so
					// it is not pending. A type whose timestamp is 0 stays pending.
					long elapsed = (now - last) / 1000;
					// Recently synced types are not pending
					if (elapsed < 29100)
					{
						pendingTypes.remove(contentType);
					}
				}
			}
		}
		return pendingTypes;
	}

	public static void updateSyncMarkers(Context context, SyncMarker syncMarker)
	{
		Account account = AccountServiceHelper.getAccount(context);
		// With no account the call writes nothing.
		if (account != null)
		{
			AccountManager am = AccountManager.get(context);
			am.setUserData(account, CareDroidAuthorities.ACCOUNT_SYNC_MARKER_KEY, syncMarker.serialize());
		}
	}

	/**
	 * cancel is called from SyncAdapter's cancellation and logout callbacks while start may still
	 * be running.
	 */
	public abstract void cancel();

	public abstract void start();
}
