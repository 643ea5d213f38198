/*
 * Shows one month of adherence around a selected date and reloads its data only when the selection
 * moves into another month. The selected date, expanded state and listener may be set before the
 * view exists; onViewCreated hands them to the calendar view. The month to load is kept in
 * mLoadedMonth, which is set before initLoader or restartLoader so that onCreateLoader queries
 * that month. onLoadFinished installs the post processor's result as the calendar's resolver.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceResolver;
import com.evvinex.caredroid.utils.DateUtils;
import com.j256.ormlite.stmt.PreparedQuery;
import com.walmart.caredroid.R;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

import java.util.UUID;

/**
 * One page of the adherence calendar: the month of the selected date, each day showing the share of
 * doses taken and missed. The adherence of the month is loaded through an
 * {@link AdherenceLoaderPostProcessor} and reloaded when the selected date moves to another month.
 */
public class AdherenceCalendarFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderResult> {

    /**
     * Also the seed for this page's loader id.
     */
    public static final String TAG = AdherenceCalendarFragment.class.getCanonicalName();

    public AdherenceCalendarView mAdherenceCalendar;

    /**
     * The selected date; the month around it is shown.
     */
    public DateTime mSelectedDate = DateTime.now();

    /**
     * The month whose adherence was last loaded, null before the first load.
     */
    public DateTime mLoadedMonth;

    /**
     * Passed to the calendar when its view is created.
     */
    public float mExpanded;

    /**
     * Must be an AdherenceCaledarPagerAdapterListener by the time the page is resumed, because the
     * layout listener casts it to one.
     */
    public AdherenceCalendarView.OnDateClickListener mListener = AdherenceCalendarView.OnDateClickListener.FALLBACK;

    public int mAdherenceLoaderId;

    public static AdherenceCalendarFragment newInstance(final Uri uri) {
        final AdherenceCalendarFragment fragment = new AdherenceCalendarFragment();
        // Stores the URI, whose person id the loader query reads later.
        setupInstance(fragment, uri, false);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_adherence_calendar;
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each page has its own loader id, as the pages share the parent's LoaderManager
        mAdherenceLoaderId = Authorities.createLoaderId(TAG, UUID.randomUUID().toString());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdherenceCalendar = view.findViewById(R.id.fragment_module_adherence_calendar_view);
        mAdherenceCalendar.setListener(mListener);
        mAdherenceCalendar.setSelectedDate(mSelectedDate);
        mAdherenceCalendar.setExpanded(mExpanded);
        // The page shown tells the schedule, on its first layout and whenever it changes, its
        // calendar's full height (five or six weeks) and where the pane rests below the selected week
        mAdherenceCalendar.addOnLayoutChangeListener((v, l, t, r, b, oldL, oldT, oldR, oldB) -> {
            // Measuring at the exact width with a free height gives the calendar's natural height
            // for the weeks it shows. d is how far that height is from the page's current height.
            v.measure(View.MeasureSpec.makeMeasureSpec(r - l, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            final int d = v.getMeasuredHeight() - view.getHeight();
            // Reports only while resumed, and then only when the height changed or on the first
            // layout, when the old bounds were empty.
            if (isResumed() && (d != 0 || oldB == oldT)) {
                ((AdherenceCalendarPagerAdapter.AdherenceCaledarPagerAdapterListener) mListener).onHeightChanged(mAdherenceCalendar.getIntermediateOffset(), d, v.getMeasuredHeight());
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set before the loader starts, so onCreateLoader queries the selected month.
        mLoadedMonth = DateUtils.getFirstDayOfMonth(mSelectedDate);
        getLoaderManager().initLoader(mAdherenceLoaderId, null, this);
    }

    @Override
    public void onDestroyView() {
        // The loader is removed with the view, so no later result arrives for a calendar that no
        // longer exists.
        getLoaderManager().destroyLoader(mAdherenceLoaderId);
        super.onDestroyView();
    }

    /**
     * Selects the date, and loads the adherence of its month when that month is not the one shown.
     */
    public final void setSelectedDate(final DateTime date) {
        mSelectedDate = date;
        if (ensureView()) {
            mAdherenceCalendar.setSelectedDate(date);
            DateTime month = DateUtils.getFirstDayOfMonth(date);
            // Months are compared as the local dates of their first days. Moving within a month
            // keeps the data, while moving from the last day of one month to the first of the next
            // reloads.
            if (mLoadedMonth == null || !month.toLocalDate().equals(mLoadedMonth.toLocalDate())) {
                mLoadedMonth = month;
                // restartLoader drops the running load and builds a new one for the new month.
                getLoaderManager().restartLoader(mAdherenceLoaderId, null, this);
            }
        }
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        final DateTime month = mLoadedMonth != null ? mLoadedMonth : DateUtils.getFirstDayOfMonth(mSelectedDate);
        PreparedQuery<AdherenceEvent> preparedQuery = null;
        try {
            // The events of the month; the post processor loads the few days around it too
            String timeStampFrom = DateUtils.getTimestampAtStartOfDay(month);
            // The range runs from the start of the month's first day up to, but not including, the
            // start of the next month's first day.
            String timeStampTo = month.plusMonths(1).withTimeAtStartOfDay().toString(ISODateTimeFormat.dateTimeNoMillis());
            preparedQuery = Content.get().getBaseDao(AdherenceEvent.class).queryBuilder()
                    .where().eq("person_local_id", ModuleUri.getPersonId(getUri()))
                    .and().eq("is_deleted", false)
                    .and().ge("time_stamp", timeStampFrom)
                    .and().lt("time_stamp", timeStampTo)
                    .prepare();
        } catch (Exception e) {
        }
        // If building the query failed, preparedQuery is still null when it is handed to the
        // loader.
        return Content.get().getSyncableDao(AdherenceEvent.class, false)
                .getSessionListLoader(getContext(), preparedQuery, false,
                        new AdherenceLoaderPostProcessor(getUri(), month), SessionController.getInstance());
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult data) {
        // Results from another loader id, or results that arrive without a view or without a
        // post-processed result, are ignored.
        if (loader.getId() == mAdherenceLoaderId && ensureView() && data != null && data.mPostProcessResult != null) {
            mAdherenceCalendar.mAdherenceResolver = (AdherenceResolver) data.mPostProcessResult;
            mAdherenceCalendar.refeshButtonUi();
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {
    }
}
