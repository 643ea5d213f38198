/*
 * Base for loaders that read through a DAO, holding that DAO and a set of DAO classes. The static
 * factories look up the model's syncable DAO from the Content singleton and ask it for a
 * session-aware list loader. The shorter form passes a null processor.
 */
package com.evvinex.caredroid.careapp.content.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.session.SessionManagement;
import com.j256.ormlite.stmt.PreparedQuery;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class OrmliteLoader<COLLECTION_TYPE> extends AsyncTaskLoader<LoaderResult<COLLECTION_TYPE>> {

	public final  BaseDao                 mDao;
	/**
	 * Starts empty; nothing shown here reads it.
	 */
	public        Set<Class<? extends BaseDao>> mNotifyChangesOn  = new HashSet<Class<? extends BaseDao>>();

	public OrmliteLoader(Context context, BaseDao dao) {
		super(context);
		mDao = dao;
	}

	public static <T extends BaseCachedModel> OrmliteSessionListLoader<T> createLoader(Context context, Class<T> itemType, PreparedQuery<T> query, LoaderResult.PostLoaderProcessor<List<T>> processor, SessionManagement sessionController) {
		return Content.get().getSyncableDao(itemType, false).getSessionListLoader(context, query, true, processor, sessionController);
	}

	public static <T extends BaseCachedModel> OrmliteSessionListLoader<T> createLoader(Context context, Class<T> itemType, PreparedQuery<T> query, SessionManagement sessionController) {
		return createLoader(context, itemType, query, null, sessionController);
	}
}
