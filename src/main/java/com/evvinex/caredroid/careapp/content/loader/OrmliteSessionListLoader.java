/*
 * Session-aware list loader. When a session is active, each background load must first take the
 * session lock, and returns null if it cannot. During the query the loader is registered for
 * session callbacks, so a logout that starts or finishes cancels the load. The finally block
 * always unregisters the callback, and releases the lock only if it was taken, even when the query
 * throws.
 */
package com.evvinex.caredroid.careapp.content.loader;

import android.content.Context;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.session.SessionChangeCallback;
import com.evvinex.caredroid.session.SessionManagement;
import com.j256.ormlite.stmt.PreparedQuery;

import java.util.List;

public class OrmliteSessionListLoader<T extends BaseCachedModel> extends OrmliteListLoader<T> implements SessionChangeCallback {

	public final SessionManagement mSessionController;

	public OrmliteSessionListLoader(Context context, BaseDao<T> dao, PreparedQuery<T> query, SessionManagement sessionController) {
		super(context, dao, query);
		mSessionController = sessionController;
	}

	public OrmliteSessionListLoader(Context context, BaseDao<T> dao, PreparedQuery<T> query, LoaderResult.PostLoaderProcessor<List<T>> processor, SessionManagement sessionController) {
		super(context, dao, query, processor);
		mSessionController = sessionController;
	}

	@Override
	public LoaderResult<List<T>> loadInBackground() {
		return this.loadResult();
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
	public LoaderResult<List<T>> loadResult() {
		boolean locked = false;
		if (mSessionController.isSessionActive()) {
			// A null return becomes a null mResult, so the next onStartLoading forces another
			// load.
			if (!mSessionController.lockSession("OrmliteSessionListLoader")) {
				return null;
			}
			locked = true;
		}
		try {
			// Registration covers only the query, so a logout outside this window does not reach
			// the loader.
			mSessionController.registerCallback(this);
			return super.loadResult();
		} finally {
			mSessionController.unregisterCallback(this);
			// The unlock happens only when the lock was taken above, whatever the session state
			// is now.
			if (locked) {
				mSessionController.unlockSession();
			}
		}
	}
}
