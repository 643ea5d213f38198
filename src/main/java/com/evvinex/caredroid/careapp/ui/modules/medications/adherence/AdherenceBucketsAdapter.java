/*
 * Binds one list row per adherence bucket and nests a medications adapter inside each row. Type 1
 * rows show the time in the bucket's own zone; other rows show the as-needed label. The bucket's
 * hide-taken and show-hide flags drive the nested list and the fold button. Every tap, from the
 * row or from its nested rows, reaches whatever mListener holds at the moment of the tap.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceBucket;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceBucketAction;
import com.evvinex.caredroid.careapp.ui.view.StaticListView;
import com.evvinex.caredroid.utils.DateUtils;
import com.walmart.caredroid.R;

import org.joda.time.DateTime;

import java.util.List;

/**
 * The buckets of an adherence day, one row each: the time (or "as needed"), the medications of the
 * bucket, a button taking all its open doses and one folding away its taken doses.
 */
public class AdherenceBucketsAdapter extends BaseAdapter {

    public final Context mContext;
    public final LayoutInflater mInflater;
    /**
     * Must be non-null: the count and item lookups read it without a check.
     */
    public List<AdherenceBucket> mItems;
    /**
     * Starts as the no-op fallback, so taps before a real listener is set do nothing.
     */
    public AdherenceBucketMedicationsAdapter.Listener mListener = AdherenceBucketMedicationsAdapter.Listener.FALLBACK;

    public AdherenceBucketsAdapter(final Context context, final List<AdherenceBucket> items) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public AdherenceBucket getItem(final int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position itself is the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final View row = convertView != null ? convertView : mInflater.inflate(R.layout.list_item_adherence_event, parent, false);
        final AdherenceBucket bucket = getItem(position);
        final boolean scheduled = bucket.mType == 1;

        final TextView time = row.findViewById(R.id.list_item_adherence_event_time);
        final View takeAll = row.findViewById(R.id.list_item_adherence_event_take_all);
        final ImageView showHide = row.findViewById(R.id.list_item_adherence_event_show_hide);
        final StaticListView meds = row.findViewById(R.id.list_item_adherence_event_meds);

        if (scheduled) {
            // The time is formatted in the bucket's own zone, using the device's 12 or 24 hour
            // time format.
            DateTime dateTime = DateUtils.getDateTimeFromTimestamp(bucket.mTimestamp, bucket.mDateTimeZone.toTimeZone());
            time.setText(DateFormat.getTimeFormat(mContext).format(dateTime.toDate()));
        } else {
            time.setText(R.string.medication_as_needed);
        }

        // The medications adapter calls back to whatever listener this adapter has now
        final AdherenceBucketMedicationsAdapter.Listener listener = new ForwardingListener();
        // A fresh nested adapter is made on each bind: taken doses are hidden as the bucket says,
        // skipped doses are always shown, and info buttons are on.
        final AdherenceBucketMedicationsAdapter medsAdapter =
                new AdherenceBucketMedicationsAdapter(mInflater, bucket, listener, bucket.mHideTaken, false, true);
        meds.setAdapter(medsAdapter);
        // The same flags go to getMedications, so the rows match the adapter's settings.
        medsAdapter.setData(AdherenceBucketMedicationsAdapter.getMedications(bucket, bucket.mHideTaken, false));
        // StaticListView is told to rebuild its rows after the data changes.
        meds.notifyDatasetChanged();

        // Take all shows only for scheduled buckets that still have actions left.
        takeAll.setVisibility(scheduled && bucket.hasRemainingActions() ? View.VISIBLE : View.GONE);
        takeAll.setOnClickListener(v -> mListener.onScheduledTakeAllClicked(
                new AdherenceBucketAction.ScheduleTakeAllBucketAction(bucket)));

        showHide.setVisibility(bucket.mShowHideButtonVisible ? View.VISIBLE : View.GONE);
        // The icon shows the checkbox off while taken doses are hidden.
        showHide.setImageResource(bucket.mHideTaken ? R.drawable.icon_checkbox_off : R.drawable.icon_checkbox_on);
        // Passes the current hidden state; the listener decides what to change, and this adapter
        // stores nothing.
        showHide.setOnClickListener(v -> mListener.onShowHideTakenButtonClicked(bucket, bucket.mHideTaken));
        return row;
    }

    /**
     * Passes the actions of the medication rows on to {@link #mListener}.
     */
    private class ForwardingListener implements AdherenceBucketMedicationsAdapter.Listener {
        @Override
        public void onScheduledCheckedChanged(final AdherenceBucketAction.ScheduleChangedBucketAction action) {
            // Reads mListener at each call, so replacing the outer listener also redirects rows
            // that are already bound.
            mListener.onScheduledCheckedChanged(action);
        }

        @Override
        public void onAsDirectedCheckedChanged(final AdherenceBucketAction.AsDirectedChangedBucketAction action) {
            mListener.onAsDirectedCheckedChanged(action);
        }

        @Override
        public void onScheduledInfoClicked(final AdherenceBucket bucket, final AdherenceDataPoint dataPoint,
                                           final Medication medication) {
            mListener.onScheduledInfoClicked(bucket, dataPoint, medication);
        }

        @Override
        public void onShowHideTakenButtonClicked(final AdherenceBucket bucket, final boolean hidden) {
            mListener.onShowHideTakenButtonClicked(bucket, hidden);
        }

        @Override
        public void onSkipClicked(final AdherenceBucketAction.SkipBucketAction action) {
            mListener.onSkipClicked(action);
        }

        @Override
        public void onScheduledTakeAllClicked(final AdherenceBucketAction.ScheduleTakeAllBucketAction action) {
            mListener.onScheduledTakeAllClicked(action);
        }
    }
}
