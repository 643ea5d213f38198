package com.evvinex.caredroid.careapp.content.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.session.SessionChangeCallback;

/**
 * Cursor loader that takes the global session lock while querying and cancels its load on logout.
 */
public class ProviderSessionCursorLoader extends ProviderCursorLoader implements SessionChangeCallback {

	/**
	 * Creates a new instance of {@link ProviderSessionCursorLoader}.
	 *
	 * @param context       The current application's context.
	 * @param uri           The {@link Uri} of the provider to query.
	 * @param projection    The projection columns to return.
	 * @param selection     to apply.
	 * @param selectionArgs to apply.
	 * @param sortOrder     to apply.
	 */
	public ProviderSessionCursorLoader(final Context context, final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
		super(context, uri, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public void onSessionLogoutFinished() {
		cancelLoad();
	}

	@Override
	public void onSessionLogoutStarted() {
		cancelLoad();
	}

	@Override
	public LoaderResult<Cursor> loadInBackground() {
		// The lock is taken only when a session is active. A null return means locking failed and
		// no cursor was opened.
		final boolean locked = SessionController.getInstance().isSessionActive();
		if (locked) {
			if (!SessionController.getInstance().lockSession("ProviderSessionCursorLoader")) {
				return null;
			}
		}
		try {
			// Adds itself directly to the controller's callback set, so a logout during the query
			// cancels this load. The finally block always removes it again.
			SessionController.getInstance().mSessionCallbacks.add(this);
			return super.loadInBackground();
		} finally {
			SessionController.getInstance().mSessionCallbacks.remove(this);
			// The unlock happens only if the lock was taken above.
			if (locked) {
				SessionController.getInstance().unlockSession();
			}
		}
	}
}
