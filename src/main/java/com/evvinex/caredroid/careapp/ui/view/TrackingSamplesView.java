/*
 * Shows measurement rows in a vertical list, one inflated sample view for each MeasurementInfo.
 * setMeasurements replaces the held list and calls rebindMeasurements. That method adds rows as
 * needed, fills each row's value and unit, and hides the rows of null entries. Leftover rows are
 * hidden rather than removed, so views are reused across rebinds.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.walmart.caredroid.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrackingSamplesView extends LinearLayout
{
    public List<MeasurementInfo> mMeasurements;

    public TrackingSamplesView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public TrackingSamplesView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TrackingSamplesView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public TrackingSamplesView(Context context)
    {
        super(context);
        init();
    }

    private void init()
    {
        mMeasurements = new ArrayList<>();

        setOrientation(LinearLayout.VERTICAL);
    }

    public final void rebindMeasurements()
    {
        // A null list counts as zero samples, and then every row is hidden.
        int sampleCount = mMeasurements == null ? 0 : mMeasurements.size();

        int childIndex = 0;
        for (; childIndex < sampleCount; childIndex++)
        {
            // Hidden rows are inflated and added until the index childIndex exists, so 3 children
            // and 5 samples add two rows. Rows are never removed, so the child count only grows.
            while (childIndex >= getChildCount())
            {
                View view = CareDroidTheme.from(getContext()).inflate(R.layout.view_tracking_sample_measurement, null);
                view.setVisibility(View.GONE);
                addView(view);
            }

            View view = getChildAt(childIndex);
            final MeasurementInfo measurementInfo = mMeasurements.get(childIndex);
            // A null entry keeps its slot with a hidden row, so each later measurement stays at
            // its own index.
            if (measurementInfo == null)
            {
                view.setVisibility(View.GONE);
                continue;
            }
            else
            {
                view.setVisibility(View.VISIBLE);
            }

            ViewUtils.setText(view, R.id.module_tracking_sample_measurement_value, measurementInfo.mValue, true);
            ViewUtils.setText((TextView) view.findViewById(R.id.module_tracking_sample_measurement_unit), measurementInfo.mUnit, true);
        }

        // Rows beyond the sample count stay attached but hidden, so 5 children and 2 samples hide
        // rows 2 to 4.
        for (; childIndex < getChildCount(); childIndex++)
        {
            View view = getChildAt(childIndex);
            view.setVisibility(View.GONE);
        }

        requestLayout();
        invalidate();
    }

    public void setMeasurements(final MeasurementInfo... measurements)
    {
        // The list is cleared before adding, so each call replaces the measurements rather than
        // appending to them.
        mMeasurements.clear();
        Collections.addAll(mMeasurements, measurements);
        rebindMeasurements();
    }

    public void setMeasurements(final List<MeasurementInfo> measurements)
    {
        mMeasurements.clear();
        // The elements are copied into the held list, so later changes to the caller's list don't
        // reach this view until the next set call.
        mMeasurements.addAll(measurements);
        rebindMeasurements();
    }
}
