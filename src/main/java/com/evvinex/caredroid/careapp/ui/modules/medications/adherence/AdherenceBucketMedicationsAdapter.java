/*
 * Builds the medication rows of one adherence bucket and turns each tap into a bucket action for
 * the listener. getMedications picks which medications become rows, and getView binds each row,
 * looking up the medication's data point in the bucket by its id. Rows of a type 1 bucket are
 * treated as scheduled; rows of any other bucket are treated as directed.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceBucket;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceBucketAction;
import com.evvinex.caredroid.careapp.ui.view.StaticListView;
import com.walmart.caredroid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The medication rows of one adherence bucket: a check box to mark the dose taken, the name and
 * dosage, and for scheduled doses a skip button and an info button that opens the dose details.
 * Every action goes to the {@link Listener}.
 */
public class AdherenceBucketMedicationsAdapter extends StaticListView.Adapter<Medication> {

    /**
     * Receives what the person does on the rows of a bucket.
     */
    public interface Listener {

        /**
         * Does nothing; used once the screen is gone.
         */
        Listener FALLBACK = DefaultScheduleAdapterListenerKt.getDefaultAdherenceBucketMedicationAdapter();

        /**
         * Sent when a scheduled row's check box changes, with the bucket, its data point, the
         * medication and the new state.
         */
        void onScheduledCheckedChanged(AdherenceBucketAction.ScheduleChangedBucketAction action);

        /**
         * The same for rows of other buckets, whose data point is null.
         */
        void onAsDirectedCheckedChanged(AdherenceBucketAction.AsDirectedChangedBucketAction action);

        /**
         * Sent by the info button, which shows only on scheduled rows.
         */
        void onScheduledInfoClicked(AdherenceBucket bucket, AdherenceDataPoint dataPoint, Medication medication);

        void onShowHideTakenButtonClicked(AdherenceBucket bucket, boolean hidden);

        void onSkipClicked(AdherenceBucketAction.SkipBucketAction action);

        void onScheduledTakeAllClicked(AdherenceBucketAction.ScheduleTakeAllBucketAction action);
    }

    public final LayoutInflater mInflater;
    /**
     * Read at bind time; a null bucket makes every row unscheduled.
     */
    public AdherenceBucket mBucket;
    /**
     * Receives every row action. It must be non-null, since the click handlers call it without a
     * check.
     */
    public Listener mListener;
    public boolean mHideTaken;
    public boolean mHideSkipped;
    /**
     * Shows the info button on scheduled rows; other rows never show it.
     */
    public boolean mShowInfoButton;

    public AdherenceBucketMedicationsAdapter(final LayoutInflater inflater, final AdherenceBucket bucket, final Listener listener,
                                             final boolean hideTaken, final boolean hideSkipped, final boolean showInfoButton) {
        mInflater = inflater;
        mBucket = bucket;
        mListener = listener;
        mHideTaken = hideTaken;
        mHideSkipped = hideSkipped;
        mShowInfoButton = showInfoButton;
    }

    /**
     * The medications of the bucket to show: for a scheduled bucket, those with a dose, less the
     * taken or skipped ones when these are hidden; for the as directed bucket, all of them.
     */
    public static List<Medication> getMedications(final AdherenceBucket bucket, final boolean hideTaken, final boolean hideSkipped) {
        final List<Medication> medications = new ArrayList<>();
        // No bucket gives an empty list rather than a failure.
        if (bucket == null) {
            return medications;
        }
        for (Medication medication : bucket.mMedications) {
            if (bucket.mType == 1) {
                // A scheduled medication with no data point in the bucket gets no row at all,
                // whatever the hide flags say.
                AdherenceDataPoint dataPoint = bucket.mAdherenceDataPoints.get(medication.getId());
                if (dataPoint == null) continue;
                if (hideTaken && dataPoint.isTaken()) continue;
                if (hideSkipped && dataPoint.isSkipped()) continue;
            }
            medications.add(medication);
        }
        return medications;
    }

    @Override
    public View getView(final Context context, final View view, final ViewGroup parent, final Medication medication) {
        // A recycled row is reused, so every view below is reset rather than set only when needed.
        final View row = view != null ? view : mInflater.inflate(R.layout.list_item_adherence_medication, parent, false);
        final AdherenceBucket bucket = mBucket;
        final boolean scheduled = bucket != null && bucket.mType == 1;
        final AdherenceDataPoint dataPoint = scheduled ? bucket.mAdherenceDataPoints.get(medication.getId()) : null;

        final TextView name = row.findViewById(R.id.adherence_med_name);
        final TextView dosage = row.findViewById(R.id.adherence_med_dosage);
        final CheckBox taken = row.findViewById(R.id.adherence_med_checkbox);
        final View skip = row.findViewById(R.id.adherence_med_skip);
        final View info = row.findViewById(R.id.adherence_med_info);

        name.setText(medication.getName());
        // The dose's own dosage wins when it is non-empty, otherwise the medication's is used; an
        // empty result hides the line.
        final String dosageText = dataPoint != null && !TextUtils.isEmpty(dataPoint.mDosage) ? dataPoint.mDosage : medication.getDosage();
        dosage.setText(dosageText);
        dosage.setVisibility(TextUtils.isEmpty(dosageText) ? View.GONE : View.VISIBLE);

        // The row may be recycled: detach the old listener before setting the state
        taken.setOnCheckedChangeListener(null);
        // Rows without a data point, which includes every unscheduled row, start unchecked.
        taken.setChecked(dataPoint != null && dataPoint.isTaken());
        taken.setOnCheckedChangeListener((button, checked) -> {
            // The callback uses the bucket and data point captured for this bind, not values read
            // when it fires.
            if (scheduled) {
                mListener.onScheduledCheckedChanged(
                        new AdherenceBucketAction.ScheduleChangedBucketAction(bucket, dataPoint, medication, checked));
            } else {
                mListener.onAsDirectedCheckedChanged(
                        new AdherenceBucketAction.AsDirectedChangedBucketAction(bucket, dataPoint, medication, checked));
            }
        });

        // A dose is open when it has a data point that is neither taken nor skipped; only open
        // scheduled doses show the skip button.
        final boolean open = dataPoint != null && !dataPoint.isTakenOrSkipped();
        skip.setVisibility(scheduled && open ? View.VISIBLE : View.GONE);
        skip.setOnClickListener(v -> mListener.onSkipClicked(
                new AdherenceBucketAction.SkipBucketAction(bucket, dataPoint, medication)));

        // The listeners are set even on hidden buttons, because a gone view receives no taps.
        info.setVisibility(scheduled && mShowInfoButton ? View.VISIBLE : View.GONE);
        info.setOnClickListener(v -> mListener.onScheduledInfoClicked(bucket, dataPoint, medication));
        return row;
    }
}
