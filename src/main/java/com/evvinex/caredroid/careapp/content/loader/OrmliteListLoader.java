/*
 * Runs a DAO list query and keeps the wrapped result across the loader lifecycle. loadResult runs
 * mQuery, or reads every row when mQuery is null, fills mCount from the list size, and lets an
 * optional processor derive extra output from the filled result. deliverResult caches each result
 * and passes it on only while started; onStartLoading re-delivers the cache and reloads when
 * content changed or nothing is cached.
 */
package com.evvinex.caredroid.careapp.content.loader;

import android.content.Context;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.List;

public abstract class OrmliteListLoader<T extends BaseCachedModel> extends OrmliteLoader<List<T>> {

	public        PreparedQuery<T>                               mQuery     = null;
	public        LoaderResult.PostLoaderProcessor<List<T>>      mProcessor = null;
	public        LoaderResult<List<T>>                          mResult;

	public LoaderResult<List<T>> loadResult() {
		LoaderResult<List<T>> result = new LoaderResult<List<T>>();
		try {
			if (mQuery != null) {
				// With a prepared query set, only the rows it matches are returned.
				result.mRaw = mDao.query(mQuery);
			} else {
				result.mRaw = mDao.queryForAll();
			}
			// A null list from the DAO leaves mCount unset.
			if (result.mRaw != null) {
				result.mCount = result.mRaw.size();
			}
			if (mProcessor != null) {
				// The processor runs last, so it can read both mRaw and mCount.
				result.mPostProcessResult = mProcessor.postQueryProcessor(result);
			}
			return result;
		} catch (SQLException e) {
			// The checked SQLException is wrapped so the method needs no throws clause.
			throw new RuntimeException(e);
		}
	}

	public OrmliteListLoader(Context context, BaseDao<T> dao, PreparedQuery<T> query) {
		super(context, dao);
		mQuery = query;
		mProcessor = null;
	}

	public OrmliteListLoader(Context context, BaseDao<T> dao, PreparedQuery<T> query, LoaderResult.PostLoaderProcessor<List<T>> processor) {
		super(context, dao);
		mQuery = query;
		mProcessor = processor;
	}

	@Override
	public void deliverResult(LoaderResult<List<T>> data) {
		isReset();
		// The result is cached even when not started, so the next onStartLoading can deliver it.
		mResult = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	public void onCanceled(LoaderResult<List<T>> data) {
		super.onCanceled(data);
	}

	@Override
	public void onReset() {
		super.onReset();
		cancelLoad();
		if (mResult != null) {
			mResult = null;
		}
	}

	@Override
	public void onStartLoading() {
		if (mResult != null) {
			deliverResult(mResult);
		}
		// After a content change, the cached list is delivered first and a fresh query follows.
		if (takeContentChanged() || mResult == null) {
			forceLoad();
		}
	}

	@Override
	public void onStopLoading() {
		cancelLoad();
	}
}
