/*
 * Runs the calendar events query for one time range through the fragment's LoaderManager and turns
 * the cursor into CalendarEvent objects for the Listener. load records the range and restarts the
 * loader with it. onCreateLoader builds the query from the person id in the fragment's URI
 * argument and the range in the loader arguments. onLoadFinished reads every row and reports the
 * range recorded by load. A content observer on the events address makes the loader deliver fresh
 * results when events change.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.ProviderSessionCursorLoader;
import com.evvinex.caredroid.careapp.content.provider.CareAppProvider;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.calendar.CalendarEventsQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the calendar events of the fragment's person (or of everyone) that overlap a time range,
 * with the calendar filters applied, and hands them to the listener. The loader reloads by itself
 * when the events change.
 */
public class CalendarEventsLoader implements LoaderManager.LoaderCallbacks<LoaderResult<Cursor>> {

    public interface Listener {
        void onEventsLoaded(long startMillis, long endMillis, List<CalendarEvent> events);
    }

    public static final String KEY_START = "calendarEventsStart";
    public static final String KEY_END = "calendarEventsEnd";

    public final Fragment mFragment;
    public final int mLoaderId;
    public final Listener mListener;
    /**
     * The last range requested, both bounds 0 until the first load; reload uses it again, and each
     * result is reported with it.
     */
    public long mStartMillis;
    public long mEndMillis;

    public CalendarEventsLoader(Fragment fragment, int loaderId, Listener listener) {
        mFragment = fragment;
        mLoaderId = loaderId;
        mListener = listener;
    }

    /**
     * Loads the events overlapping [startMillis, endMillis], replacing any earlier range.
     */
    public void load(long startMillis, long endMillis) {
        mStartMillis = startMillis;
        mEndMillis = endMillis;
        final Bundle args = new Bundle();
        args.putLong(KEY_START, startMillis);
        args.putLong(KEY_END, endMillis);
        // Unlike initLoader, restartLoader always starts a new load with these arguments, even
        // when a loader with this id already exists.
        LoaderManager.getInstance(mFragment).restartLoader(mLoaderId, args, this);
    }

    /**
     * Loads the current range again, for example after the filters changed.
     */
    public void reload() {
        // Before any load both bounds are 0, so nothing is loaded.
        if (mEndMillis > mStartMillis) {
            load(mStartMillis, mEndMillis);
        }
    }

    @Override
    public Loader<LoaderResult<Cursor>> onCreateLoader(int id, Bundle args) {
        // The fragment must carry a URI argument, because the person id is read from it.
        final Uri uri = (Uri) mFragment.getArguments().getParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG);
        final CalendarEventsQuery.Infos infos = CalendarEventsQuery.getInstance().getQueryInfo(ModuleUri.getPersonId(uri),
                args.getLong(KEY_START), args.getLong(KEY_END));
        final ProviderSessionCursorLoader loader = new ProviderSessionCursorLoader(mFragment.getActivity(), infos.mUri, infos.mProjection, infos.mSelection,
                infos.mSelectionArgs, infos.mSortOrder) {
            @Override
            public void onReset() {
                super.onReset();
                // Unregisters the observer added below, so it ends with the loader.
                getContext().getContentResolver().unregisterContentObserver(mObserver);
            }
        };
        // A saved event is notified as calendar_events/<id>, which the query's own address does
        // not cover, so the loader watches that address too.
        loader.getContext().getContentResolver().registerContentObserver(CareAppProvider.CalendarEvents.CONTENT_URI, true, loader.mObserver);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult<Cursor>> loader, LoaderResult<Cursor> result) {
        final Context context = mFragment.getActivity();
        final List<CalendarEvent> events = new ArrayList<CalendarEvent>();
        // A null result, a missing cursor or a detached fragment still ends in a call with an
        // empty list, so the listener clears its events.
        final Cursor cursor = result == null ? null : result.mRaw;
        if (context != null && cursor != null && !cursor.isClosed()) {
            // Rewinds first, because a cursor delivered again may already be at its end.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                events.add(CalendarEventsQuery.restore(context, cursor));
            }
        }
        // Reports the range of the latest load call, read from the fields rather than from the
        // loader's arguments.
        mListener.onEventsLoaded(mStartMillis, mEndMillis, events);
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult<Cursor>> loader) {
        // The events handed out are plain objects, nothing to release.
    }
}
