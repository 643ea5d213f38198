/*
 * Runs the account sync for a locked, active session. onPerformSync first triggers any pending
 * database upgrade, then takes sync parameters from the extras, or forces a full system sync after
 * a failed upgrade, and holds back background full syncs until the configured interval has passed.
 * Each run wraps a SyncHelperMain in a Sync, starts it, then drains parameters that queueForSync
 * added meanwhile before posting the finish event. The cancellation, logout and reconciliation
 * callbacks cancel the current helper through mSyncRunnable. sLock guards the syncing flag and the
 * enforce-state hand-off, and sQueueLock guards the queue.
 */
package com.evvinex.caredroid.careapp.service.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.analytics.AnalyticsProperty;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.EvviNexDatabaseHelper;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.session.SessionChangeCallback;
import com.evvinex.caredroid.utils.RunnableExt;

/**
 * Implementation of the sync adapter
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter implements SessionChangeCallback
{
	public static final String TAG = SyncAdapter.class.getSimpleName();

	/**
	 * lock guarding the syncing state and the current sync runnable
	 */
	public static final Object sLock = new Object();

	/**
	 * lock used for queue synchronization
	 */
	public static final Object sQueueLock = new Object();

	/**
	 * Boolean used to know if we are syncing
	 */
	public boolean mIsSyncing = false;

	/**
	 * Sync runnable
	 */
	public Sync mSyncRunnable;

	/**
	 * A queue of sync params to run after the current sync
	 */
	public SyncQueue mSyncQueue = new SyncQueue();

	public enum EnforceState
	{
		/**
		 * Enforce stop and log out at the end of sync process
		 */
		ENFORCE_LOG_OUT,

		/**
		 * Do nothing at the end of sync process
		 */
		ENFORCE_NO_STATE,
	}

	public SyncAdapter(Context context, boolean autoInitialize)
	{
		super(context, autoInitialize);
		// Registering with the session controller lets logout and reconciliation events reach
		// onSessionLogoutStarted and onDatabaseReconciliationRequired.
		SessionController.getInstance().mSessionCallbacks.add(SyncAdapter.this);
	}

	public void queueForSync(SyncParameters params)
	{
		synchronized (sQueueLock)
		{
			// Queued parameters are run by the drain loop at the end of the current onPerformSync,
			// or of the next one that passes its session and interval checks, unless a cancel
			// clears the queue first.
			mSyncQueue.queue(params);
		}
	}

	public void enforceState(EnforceState state)
	{
		synchronized (sLock)
		{
			// With no sync in progress the requested state is dropped, not kept for a later sync.
			if (mSyncRunnable != null)
			{
				mSyncRunnable.mHelper.mEnforceState = state;
			}
		}
	}

	public boolean isSyncing()
	{
		synchronized (sLock)
		{
			return mIsSyncing;
		}
	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult)
	{
		if (Log.isLoggable("CZSync", Log.DEBUG))
		{
			Log.d("CZSync", "onPerformSync()");
		}

		final SessionController sessionController = SessionController.getInstance();

		/**
		 * EvviNexDatabaseHelper SINGLETON instance starts database upgrade process if needed *WITHOUT* any session in place
		 */
		EvviNexDatabaseHelper.getInstance().startDatabaseUpgradeIfNeeded();

		/**
		 * Check if there is some Database upgrade reconciliation needed
		 */
		final boolean state = sessionController.isDatabaseUpgradeFailure();

		// Returning here is outside the try, so unlockSession is called only when lockSession
		// succeeded.
		if (!sessionController.lockSession(SyncAdapter.class.getSimpleName()))
		{
			if (Log.isLoggable("CZSync", Log.DEBUG))
			{
				Log.d("CZSync", "No valid session");
			}
			return;
		}

		try
		{
			// Returns inside the try still reach the finally block, which resets mIsSyncing and
			// releases the session lock.
			if (sessionController.mIsLoggingOut)
			{
				Log.w(TAG, "Log out in pending... just go out");
				return;
			}

			boolean sessionActive = sessionController.isSessionActive();
			boolean sessionInvalid = sessionController.isSessionInvalid();
			boolean sessionChanged = sessionController.isSessionChanged();

			// An inactive, invalid or changed session skips the sync silently but still unlocks.
			if (sessionActive && !sessionInvalid && !sessionChanged)
			{
				boolean allow = true;

				final SyncParameters params;

				// After a failed database upgrade the extras are ignored and a full system sync is
				// forced.
				if (state)
				{
					params = new SyncParameters(SyncParameters.Strategy.FULL_BY_SYSTEM);
				}
				else
				{
					String serializedParams = extras != null ? extras.getString(SyncService.KEY_SYNC_PARAMETERS) : null;
					if (serializedParams != null)
					{
						params = SyncParameters.deserialize(serializedParams);
					}
					else
					{
						params = new SyncParameters(SyncParameters.Strategy.FULL_BY_SYSTEM);
					}
				}

				// Only system-triggered full syncs are throttled, so parameters deserialized from
				// the extras with another strategy always pass.
				if (params.getStrategy() == SyncParameters.Strategy.FULL_BY_SYSTEM)
				{
					allow = allowBackgroundSync(getContext());
				}

				// The upgrade-failure case bypasses the background interval, so reconciliation
				// runs even if a full sync happened recently.
				if (allow || state)
				{
					synchronized (sLock)
					{
						mIsSyncing = true;
					}
					EventProvider.BUS.post(SyncEvent.start());

					/**
					 * New sync runnable
					 */
					mSyncRunnable = new Sync(getContext(), sessionController, params, syncResult);
					// start is called directly on the sync thread rather than through Sync.run.
					mSyncRunnable.mHelper.start();
					// The reconciliation is marked done only if that first forced full sync was
					// not cancelled.
					if (!((SyncHelperMain) mSyncRunnable.mHelper).mCancelled)
					{
						if (state)
						{
							sessionController.onDatabaseUpgradeReconciled();
						}
					}

					/**
					 * Recovering if some was sent while we was syncing
					 */
					SyncParameters queuedParams;
					// isEmpty is read outside sQueueLock, so poll can still return null if a
					// cancel cleared the queue in between; the null check covers that case. Every
					// queued run shares the same SyncResult.
					while (!mSyncQueue.isEmpty())
					{
						synchronized (sQueueLock)
						{
							queuedParams = mSyncQueue.poll();
						}
						if (queuedParams != null)
						{
							/**
							 * New sync runnable for the next sync parameters
							 */
							mSyncRunnable = new Sync(getContext(), sessionController, queuedParams, syncResult);
							mSyncRunnable.mHelper.start();
						}
					}
					// Not posted when an exception escapes; the catch block posts a failed event
					// instead.
					EventProvider.BUS.post(SyncEvent.finish());
				}
			}
		}
		catch (Exception e)
		{
			// The error is passed to manageException together with syncResult, then reported on
			// the bus.
			CareAppException.manageException(getContext(), TAG, "Failed to sync", e, syncResult);
			EventProvider.BUS.post(SyncEvent.failed(new CareDroidException(e)));
		}
		finally
		{
			synchronized (sLock)
			{
				mIsSyncing = false;
			}
			sessionController.unlockSession();
		}
	}

	/**
	 * Check if a background full sync is due
	 */
	public final boolean allowBackgroundSync(Context context)
	{
		// Starting at true means a failure reading the settings or the marker still permits the
		// sync, after the failure is reported.
		boolean allow = true;

		try
		{
			Settings settings = Content.get().getBaseDao(Settings.class).queryBuilder().where().eq("id", "singleton").queryForFirst();
			// freq is in seconds. A negative value disables background full syncs, and zero falls
			// back to the default interval.
			long freq = settings != null ? settings.getPeriodicBackgroundSync().intValue() : 0;

			if (freq < 0)
			{
				allow = false;
			}
			else
			{
				if (freq == 0)
				{
					freq = 29100; // 8 hours + 5 minutes epsilon
				}

				long last = SyncHelper.getSyncMarker(context).getLastFullSync();

				// Example with the default 29100 s: a last full sync 2 hours ago gives 7200 <
				// 29100, so the sync is refused. A marker of 0 means no full sync was recorded,
				// and the sync is allowed.
				if (last > 0 && (System.currentTimeMillis() - last) / 1000 < freq)
				{
					allow = false;
				}
			}
		}
		catch (Exception e)
		{
			CareDroidBugReport.report("Failed to evalutate if we need to sync in background", e);
		}

		if (allow)
		{
			// Analytics is recorded only for permitted background syncs.
			AnalyticsProperty property = Analytics.builder().trace();
			property.customProperty("Name", "Full sync");
			property.customProperty("Type", "Background");
			property.trackEvent();
		}

		return allow;
	}

	@Override
	public void onSyncCanceled()
	{
		if (Log.isLoggable("CZSync", Log.DEBUG))
		{
			Log.d("CZSync", "onSyncCanceled()");
		}
		// Copying the field to a local keeps the null check and the cancel call on the same object
		// if onPerformSync replaces mSyncRunnable meanwhile.
		final Sync syncRunnable = mSyncRunnable;
		if (syncRunnable != null)
		{
			try
			{
				syncRunnable.mHelper.cancel();
				EventProvider.BUS.post(SyncEvent.cancelled(EnforceState.ENFORCE_NO_STATE));
				// Clearing sync queue while cancelling
				synchronized (sQueueLock)
				{
					// Clearing the queue makes the drain loop in onPerformSync end after the
					// current run instead of starting the queued syncs.
					mSyncQueue.clear();
				}
			}
			catch (Exception e)
			{
				CareDroidBugReport.report("Didn't update the markers while cancelling", e);
			}
		}
		super.onSyncCanceled();
	}

	@Override
	public void onSessionLogoutStarted()
	{
		// Unlike onSyncCanceled, this keeps the queue, and any failure while cancelling is
		// ignored.
		final Sync syncRunnable = mSyncRunnable;
		if (syncRunnable != null)
		{
			try
			{
				syncRunnable.mHelper.cancel();
				EventProvider.BUS.post(SyncEvent.cancelled(EnforceState.ENFORCE_NO_STATE));
			}
			catch (Exception e)
			{
				// Didn't update the markers while cancelling
			}
		}
	}

	@Override
	public void onDatabaseReconciliationRequired(CareDroidException e)
	{
		// A required reconciliation is handled as a full cancel, which also clears the queue.
		onSyncCanceled();
	}

	/**
	 * Builds a SyncHelperMain for the controller's current session, so each set of parameters gets
	 * its own helper.
	 */
	public static class Sync implements RunnableExt
	{
		public final SyncHelper mHelper;

		public Sync(Context context, SessionController controller, SyncParameters params, SyncResult syncResult)
		{
			mHelper = new SyncHelperMain(context, controller.getSession(), params, syncResult);
		}

		@Override
		public void run()
		{
			mHelper.start();
		}
	}
}
