/*
 * Supplies adherence calendar pages to a ViewPager from the adapter's shared state: the uri, the
 * selected date, the expanded fraction and the listener. instantiateItem records each live
 * fragment by position and destroyItem drops it, so refresh can only reach pages the pager holds
 * at that moment. setPrimaryItem keeps track of the page on screen. The screen changes
 * mSelectedDate or mExpanded on the adapter and then calls refresh with the shown position to push
 * the new values into that page.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.net.Uri;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import org.joda.time.DateTime;

/**
 * Pages of the adherence calendar. The pager starts in the middle (500) and each swipe moves the
 * selected date (by a month or a week, as the adherence screen decides); every page shows the
 * calendar around {@link #mSelectedDate}, which {@link #refresh(int)} hands to the page shown.
 */
public class AdherenceCalendarPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * getCount always returns this constant, so positions run from 0 to 999 and every page is
     * built the same way whatever its position.
     */
    private static final int BASE_VIRTUAL_COUNT = 1000;

    /**
     * Receives the day the person picked in the calendar.
     */
    public interface AdherenceCaledarPagerAdapterListener extends AdherenceCalendarView.OnDateClickListener {

        /**
         * The calendar's size changed: y is where the pane rests below it, d the change and
         * height the calendar's new height.
         */
        void onHeightChanged(int y, int d, int height);
    }

    public final Uri mUri;
    public final AdherenceCaledarPagerAdapterListener mListener;
    public DateTime mSelectedDate;
    /**
     * Copied into each new page by getItem and into an existing page by refresh; the adapter never
     * changes it itself.
     */
    public float mExpanded;
    public AdherenceCalendarFragment mCurrentAdherenceCalendar;

    /**
     * Live fragments by pager position, filled in instantiateItem and emptied in destroyItem;
     * refresh looks pages up here.
     */
    private final SparseArray<AdherenceCalendarFragment> mFragments = new SparseArray<>();

    public AdherenceCalendarPagerAdapter(final FragmentManager fm, final Uri uri, final DateTime selectedDate,
                                         final AdherenceCaledarPagerAdapterListener listener) {
        // Only the primary page is resumed; the pages kept beside it stay at most started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mUri = uri;
        mSelectedDate = selectedDate;
        mListener = listener;
    }

    @NonNull
    @Override
    public Fragment getItem(final int position) {
        // The position is not used: a new page takes the adapter's current date and expanded
        // state, so a page built later shows whatever the screen selected last.
        final AdherenceCalendarFragment fragment = AdherenceCalendarFragment.newInstance(mUri);
        fragment.mSelectedDate = mSelectedDate;
        fragment.mExpanded = mExpanded;
        fragment.mListener = mListener;
        return fragment;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
        final AdherenceCalendarFragment fragment = (AdherenceCalendarFragment) super.instantiateItem(container, position);
        // A fragment restored by the state adapter lost its listener
        fragment.mListener = mListener;
        // Overwrites any earlier entry for this position, so the map holds the fragment the pager
        // uses now.
        mFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull final ViewGroup container, final int position, @NonNull final Object object) {
        // Removed before the page is torn down, so refresh no longer reaches it.
        mFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return BASE_VIRTUAL_COUNT;
    }

    @Override
    public void setPrimaryItem(@NonNull final ViewGroup container, final int position, @NonNull final Object object) {
        super.setPrimaryItem(container, position, object);
        // The object is what instantiateItem returned, so the cast holds.
        mCurrentAdherenceCalendar = (AdherenceCalendarFragment) object;
    }

    /**
     * Shows the selected date and the expanded state on the page at the given position.
     */
    public void refresh(final int position) {
        final AdherenceCalendarFragment fragment = mFragments.get(position);
        // A position the pager does not hold, or a missing date, makes refresh do nothing.
        if (fragment == null || mSelectedDate == null) {
            return;
        }
        fragment.mExpanded = mExpanded;
        fragment.setSelectedDate(mSelectedDate);
        // The calendar view gets the expanded state only when ensureView returns true; otherwise
        // the fragment keeps the value in mExpanded alone.
        if (fragment.ensureView()) {
            fragment.mAdherenceCalendar.setExpanded(mExpanded);
        }
    }
}
