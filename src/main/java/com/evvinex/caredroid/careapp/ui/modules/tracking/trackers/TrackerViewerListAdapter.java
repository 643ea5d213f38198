/*
 * Holds a tracker's samples in a sorted list and in a set, and feeds one list item per sample to
 * the FastAdapter ItemAdapter it extends.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import android.content.Context;

import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.utils.SortedList;
import com.mikepenz.fastadapter.adapters.ItemAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class TrackerViewerListAdapter extends ItemAdapter<TrackerViewerListItem> {

    private static final SimpleDateFormat HEADER_FORMAT = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());

    /**
     * SortedList keeps the samples in its own order, which is the order the rows appear in.
     * mSamplesReference holds the same samples without order, and samples that are equal count
     * once in it.
     */
    public final List<Sample> mSamples = new SortedList<Sample>(false);
    public final Set<Sample> mSamplesReference = new HashSet<>();

    public TrackerViewerListAdapter(final Context context) {

    }

    /**
     * Replaces the shown samples: the lists are refilled and one row is set per sample, in the
     * sorted order.
     */
    public void setData(final List<Sample> samples) {
        // Both collections are cleared first, so the given list replaces the earlier data rather
        // than adding to it; an empty list leaves no rows.
        mSamples.clear();
        mSamplesReference.clear();
        mSamples.addAll(samples);
        mSamplesReference.addAll(samples);
        final List<TrackerViewerListItem> items = new ArrayList<>();
        for (final Sample sample : mSamples) {
            items.add(new TrackerViewerListItem(sample));
        }
        set(items);
    }
}
